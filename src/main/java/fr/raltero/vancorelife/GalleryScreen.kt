/*
 * Shows a remote photo gallery with a favourites filter, a zoomable detail view, a swipeable album
 * and a single cover image, all loaded through Coil's AsyncImage. GalleryScreen reads the photo
 * feed and the favourite ids from AppState on each composition. It keeps the selected photo in
 * local state, and while one is set it draws PhotoDetail instead of the grid. PhotoDetail toggles
 * favourites back through AppState and hands videos and sharing to other apps with intents.
 * PhotoAlbum and RemotePhoto only report taps or draw an image, so their callers own any state.
 */
package fr.raltero.vancorelife

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

@Composable
fun GalleryScreen(state: AppState) {
    var showOnlyFavorites by remember { mutableStateOf(false) }
    // A non-null value switches the whole screen to the detail view, and clearing it returns to
    // the grid with the filter switch unchanged.
    var selected by remember { mutableStateOf<GalleryPhoto?>(null) }
    val favorites = state.favoritePhotos()
    // With the switch off every feed photo passes; with it on only ids in the favourite set pass,
    // and a null feed gives an empty list either way.
    val photos = state.feed?.photos.orEmpty().filter { !showOnlyFavorites || it.id in favorites }

    // The early return means the grid is not composed while a photo is open, and the back callback
    // only clears the selection.
    selected?.let {
        PhotoDetail(state, it) { selected = null }
        return
    }

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Switch(checked = showOnlyFavorites, onCheckedChange = { showOnlyFavorites = it })
            Text("Mes photos favorites")
        }
        // The empty message sits above the grid, which is still composed with no items.
        if (photos.isEmpty()) Text("Aucune photo pour cette sélection.")
        LazyVerticalGrid(columns = GridCells.Adaptive(150.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keying by photo id lets each tile keep its place when the favourites filter adds or
            // removes photos.
            items(photos, key = { it.id }) { photo ->
                AsyncImage(
                    model = thumbnail(photo),
                    contentDescription = photo.title ?: "Photo",
                    modifier = Modifier
                        .aspectRatio(1f)
                        .background(Color.White)
                        .clip(MaterialTheme.shapes.large)
                        .clickable { selected = photo },
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}

// Preview URLs are re-requested at a fixed width of 480 for grid thumbnails.
fun thumbnail(p: GalleryPhoto): String {
    // Only URLs whose path is exactly the preview endpoint are rewritten, and any other URL is
    // returned unchanged.
    val uri = Uri.parse(p.imageURL)
    // The query is rebuilt by copying every parameter except w, keeping repeated values in order,
    // and then appending w=480, so "?id=7&w=1200" becomes "?id=7&w=480".
    return if (uri.path == "/api/build-preview.php") uri.buildUpon().clearQuery().also { b -> uri.queryParameterNames.filter { it != "w" }.forEach { k -> uri.getQueryParameters(k).forEach { v -> b.appendQueryParameter(k, v) } }; b.appendQueryParameter("w", "480") }.build().toString() else p.imageURL
}

@Composable fun PhotoDetail(state: AppState, photo: GalleryPhoto, back: () -> Unit) {
    // System back runs the same callback as the on-screen back button.
    BackHandler(onBack = back)
    val context = LocalContext.current
    val favorite = photo.id in state.favoritePhotos()
    // Keying the zoom state on the photo id starts each newly opened photo unzoomed and centred.
    var scale by remember(photo.id) { mutableFloatStateOf(1f) }
    var offset by remember(photo.id) { mutableStateOf(Offset.Zero) }
    val transformState = rememberTransformableState { zoom, pan, _ ->
        scale = (scale * zoom).coerceIn(1f, 5f)
        // Once zoomed fully out the pan is discarded, which re-centres the image; while zoomed,
        // pan accumulates with no bound.
        offset = if (scale == 1f) Offset.Zero else offset + pan
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        TextButton(onClick = back) { Text("← Retour") }
        // Gestures are caught by this fixed, clipped frame while the image inside is drawn scaled
        // and shifted, so a zoomed image never spills outside the frame.
        Box(Modifier.fillMaxWidth().heightIn(220.dp, 440.dp).aspectRatio(1f).clip(MaterialTheme.shapes.large).transformable(state = transformState)) {
            // The original URL is shown when present, otherwise the feed image URL.
            AsyncImage(
                model = photo.originalURL ?: photo.imageURL,
                contentDescription = photo.title ?: "Photo",
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer(
                        scaleX = scale,
                        scaleY = scale,
                        translationX = offset.x,
                        translationY = offset.y
                    ),
                contentScale = ContentScale.Fit
            )
        }
        photo.title?.let { Text(it, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold) }
        photo.caption?.let { Text(it) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The label comes from the favourite check made when this view was composed, and a tap
            // only asks AppState to flip the id.
            Button(onClick = { state.togglePhoto(photo.id) }) { Icon(Icons.Default.Favorite, null); Text(if (favorite) " Favori" else " Ajouter") }
            // Resets the same zoom and pan state that the gesture handler writes.
            OutlinedButton(onClick = { scale = 1f; offset = Offset.Zero }) { Text("Réinitialiser") }
        }
        photo.videoURL?.let { url -> Button(onClick = { openUrl(context, url) }, modifier = Modifier.fillMaxWidth()) { Text("Ouvrir la vidéo YouTube") } }
        // Shares the same URL the detail view displays, as plain text through the system chooser.
        OutlinedButton(onClick = {
            val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, photo.originalURL ?: photo.imageURL)
            context.startActivity(Intent.createChooser(intent, "Partager"))
        }, modifier = Modifier.fillMaxWidth()) { Text("Partager") }
    }
}

@Composable fun PhotoAlbum(photos: List<GalleryPhoto>, height: Int = 220, onPhoto: (GalleryPhoto) -> Unit) {
    // An empty list draws nothing, so no pager or counter is shown.
    if (photos.isEmpty()) return
    // The page count is read through a lambda, so it follows the current list size.
    val pagerState = rememberPagerState(pageCount = { photos.size })
    Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .height(height.dp),
            key = { photos[it].id }
        ) { page ->
            val photo = photos[page]
            AsyncImage(
                model = photo.imageURL,
                contentDescription = photo.title ?: "Photo ${page + 1}",
                modifier = Modifier
                    .fillMaxSize()
                    .clip(MaterialTheme.shapes.large)
                    .clickable { onPhoto(photo) },
                contentScale = ContentScale.Fit
            )
        }
        // The counter is one-based, so page index 0 of 3 photos reads "1 / 3".
        Text("${pagerState.currentPage + 1} / ${photos.size}", Modifier.align(Alignment.CenterHorizontally), style = MaterialTheme.typography.bodySmall)
    }
}

/** A cover image at the given height in dp; nothing when there is no URL. */
@Composable fun RemotePhoto(url: String?, height: Int) {
    url ?: return
    // Crop fills the full width and height by cutting the edges off, unlike the Fit used for the
    // gallery images.
    AsyncImage(
        model = url,
        contentDescription = null,
        modifier = Modifier.fillMaxWidth().height(height.dp).clip(MaterialTheme.shapes.large),
        contentScale = ContentScale.Crop
    )
}
