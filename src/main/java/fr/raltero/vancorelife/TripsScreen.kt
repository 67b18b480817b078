/*
 * Builds the trips screen with Jetpack Compose: a list of travel steps that can be narrowed to
 * favorites, and a detail view for one step with its album, text, favorite and share buttons,
 * linked routes and a social block. Navigation inside the screen uses remembered nullable state.
 * When a photo, step or route is set, the composable draws that view instead and returns early.
 * Its back callback sets the state to null again. The three internal helpers at the end write into
 * the same kind of MutableState holders.
 */
package fr.raltero.vancorelife

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun TripsScreen(state: AppState) {
    var favoritesOnly by remember { mutableStateOf(false) }
    // The MutableState holder itself is kept so it can be passed to TripsScreenItemContent below,
    // while the delegate on the next line reads and writes the same holder.
    val selectedStepState = remember { mutableStateOf<TravelStep?>(null) }
    var selectedStep by selectedStepState
    val selectedPhotoState = remember { mutableStateOf<GalleryPhoto?>(null) }
    var selectedPhoto by selectedPhotoState
    val favorites = state.favoriteSteps()
    // The photo is checked before the step, so if both are set the photo view wins, and clearing
    // it brings back the step detail; return skips composing the list.
    selectedPhoto?.let { PhotoDetail(state, it) { selectedPhoto = null }; return }
    selectedStep?.let { TripDetail(state, it) { selectedStep = null }; return }

    // A null feed gives an empty list; with favoritesOnly on and favorites {3}, steps with ids 1,
    // 2, 3 reduce to step 3 alone.
    val steps = state.feed?.steps.orEmpty().filter { !favoritesOnly || favorites.contains(it.id) }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Both chips derive from one boolean, so exactly one is ever shown as selected.
                FilterChip(selected = !favoritesOnly, onClick = { favoritesOnly = false }, label = { Text("Toutes les étapes") })
                FilterChip(selected = favoritesOnly, onClick = { favoritesOnly = true }, label = { Text("Favoris") })
            }
        }
        // Shown when the filter leaves nothing, for example favorites mode with no favorites;
        // items with count 0 then adds no rows.
        if (steps.isEmpty()) item { EmptyBlock("Aucun élément pour le moment.") }
        val card = TripsScreenItemContent(steps, selectedPhotoState, selectedStepState, state, favorites)
        // Each row is keyed through the step ids; Compose requires lazy keys to be unique, so
        // duplicate ids in the feed would fail at runtime.
        items(
            count = steps.size,
            key = TripsScreenItemKey({ it.id }, steps)::invoke,
        ) { card(this, it) }
    }
}

@Composable
fun TripDetail(state: AppState, step: TravelStep, back: () -> Unit) {
    // System back calls back instead of leaving the activity.
    BackHandler { back() }
    val context = LocalContext.current
    val isFavorite = state.favoriteSteps().contains(step.id)
    var selectedPhoto by remember { mutableStateOf<GalleryPhoto?>(null) }
    val replayState = remember { mutableStateOf<PublishedRoute?>(null) }
    var replay by replayState
    // Same early-return pattern as the list screen, with the photo checked before the route
    // replay.
    selectedPhoto?.let { PhotoDetail(state, it) { selectedPhoto = null }; return }
    replay?.let { RouteReplay(state, it) { replay = null }; return }

    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { TextButton(onClick = back) { Text("Retour") } }
        item {
            PhotoAlbum(step.album(), height = 260) { selectedPhoto = it }
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                step.stayDateLabel()?.let { Text(it, color = Vcl.moss, fontWeight = FontWeight.Bold) }
                Text(step.title, style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold)
                // Skipped when null, NaN or infinite; toInt truncates, so 1234.9 shows as 1234 m.
                step.altitudeM?.takeIf { it.isFinite() }?.let {
                    Text("Altitude : ${it.toInt()} m", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                }
                // The subtitle is hidden when it only repeats the title.
                step.subtitle?.takeIf { it != step.title }?.let { Text(it, style = MaterialTheme.typography.titleMedium) }
                step.content?.let { SelectionContainer { Text(it) } }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    Button(onClick = { state.toggleStep(step.id) }) {
                        Icon(Icons.Filled.Favorite, contentDescription = null); Text(if (isFavorite) " Favori" else " Ajouter")
                    }
                    OutlinedButton(onClick = {
                        val send = Intent(Intent.ACTION_SEND).apply {
                            // The shared text is the trips page address from state.page, which
                            // carries nothing specific to this step.
                            type = "text/plain"; putExtra(Intent.EXTRA_TEXT, state.page("/pages/voyages.php"))
                        }
                        context.startActivity(Intent.createChooser(send, "Partager"))
                    }) { Text("Partager") }
                }
            }
        }
        // Only routes whose stepID matches this step get a row; none means no rows.
        val routes = state.feed?.routes.orEmpty().filter { it.stepID == step.id }
        val routeItem = TripDetailItem(routes, replayState)
        items(count = routes.size) { routeItem(this, it) }
        item { SocialBlock(state, "step", step.id) }
    }
}

/**
 * Each helper only assigns the holder's value; Compose then recomposes readers, so the screen
 * switches to the chosen view.
 */
internal fun openStep(detailState: MutableState<TravelStep?>, step: TravelStep) { detailState.value = step }

internal fun pickPhoto(photoState: MutableState<GalleryPhoto?>, photo: GalleryPhoto) { photoState.value = photo }

internal fun selectRoute(routeState: MutableState<PublishedRoute?>, route: PublishedRoute) { routeState.value = route }
