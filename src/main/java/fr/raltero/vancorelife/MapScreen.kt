/*
 * Shows published routes and travel steps on an osmdroid OpenStreetMap view inside Compose, and
 * replays a single route as a moving van marker. MapScreen switches between the map and a step's
 * detail, MapContent rebuilds every overlay from its lists and frames the plotted points, and
 * RouteReplay turns a 0–1 progress value into a position along the route that it passes to
 * MapContent as the moving point.
 */
package fr.raltero.vancorelife

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import java.io.File
import java.util.Locale
import kotlinx.coroutines.delay
import kotlin.math.abs
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline

// Finite coordinates within the valid latitude/longitude ranges.
private fun RoutePoint.valid(): Boolean = abs(latitude) <= 90.0 && abs(longitude) <= 180.0

/**
 * Draws a glyph in Vcl.blue on a white disc, scaled by screen density; at density 2 the bitmap is
 * 72×72 px, the disc radius about 33 px and the text baseline at 72 % of the height so the glyph
 * sits roughly centred.
 */
private fun flag(ctx: Context, glyph: String): BitmapDrawable {
    val size = (36 * ctx.resources.displayMetrics.density).toInt()
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.color = Color.WHITE
    canvas.drawCircle(size / 2f, size / 2f, size * 0.46f, paint)
    paint.textSize = size * 0.62f
    paint.textAlign = Paint.Align.CENTER
    paint.color = Vcl.blue.toArgb()
    canvas.drawText(glyph, size / 2f, size * 0.72f, paint)
    return BitmapDrawable(ctx.resources, bitmap)
}

@Composable
fun MapScreen(state: AppState) {
    // While a step is selected, the detail screen replaces the map and the composable returns
    // early; its close callback clears the selection to bring the map back.
    val selected = remember { mutableStateOf<TravelStep?>(null) }
    val detail = selected.value
    if (detail != null) { TripDetail(state, detail) { selected.value = null }; return }
    val routes = state.feed?.routes ?: emptyList()
    val steps = state.feed?.steps ?: emptyList()
    MapContent(routes, steps, null) { selected.value = it }
}

@Composable
private fun MapContent(
    routes: List<PublishedRoute>,
    steps: List<TravelStep>,
    moving: GeoPoint?,
    onStep: (TravelStep) -> Unit,
) {
    val ctx = LocalContext.current
    // The global osmdroid Configuration gets its user agent and cache folders before the MapView
    // is built, and the view is remembered so recompositions reuse it.
    val map = remember {
        Configuration.getInstance().apply {
            userAgentValue = "VanCoreLife-Android/1.1"
            osmdroidBasePath = File(ctx.cacheDir, "maps").apply { mkdirs() }
            osmdroidTileCache = File(osmdroidBasePath, "tiles").apply { mkdirs() }
        }
        MapView(ctx).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            controller.setZoom(6.0)
            controller.setCenter(GeoPoint(46.5, 2.5))
        }
    }
    // One van marker is kept per map so position updates move it rather than creating new
    // overlays.
    val movingMarker = remember(map) { Marker(map).apply { icon = flag(ctx, "🚐"); setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER) } }
    // Resumes the map when it enters composition and pauses and detaches it when it leaves.
    DisposableEffect(map) {
        map.onResume()
        onDispose { map.onPause(); map.onDetach() }
    }
    // Rebuilds every overlay whenever routes or steps change; clearing also drops the van marker,
    // which is why it is re-added below, and all gathers each plotted point for framing.
    LaunchedEffect(routes, steps) {
        map.overlays.clear()
        val all = ArrayList<GeoPoint>()
        routes.forEach { route ->
            val geo = route.points.filter { it.valid() }.map { GeoPoint(it.latitude, it.longitude) }
            // A route with no valid points draws nothing and does not affect framing.
            if (geo.isEmpty()) return@forEach
            all += geo
            // A line needs at least two points; a one-point route still gets start and finish
            // flags, both on the same spot.
            if (geo.size >= 2) {
                val line = Polyline(map).apply {
                    setPoints(geo)
                    outlinePaint.color = Color.rgb(46, 115, 84)
                    outlinePaint.strokeWidth = 7f
                }
                map.overlays.add(line)
            }
            listOf(geo.first() to "⚑", geo.last() to "🏁").forEach { (point, glyph) ->
                val marker = Marker(map).apply {
                    position = point
                    icon = flag(ctx, glyph)
                    // The label is picked by comparing the glyph, so the start flag reads Départ
                    // and the end flag Arrivée.
                    title = (if (glyph == "⚑") "Départ · " else "Arrivée · ") + route.title
                    setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                }
                map.overlays.add(marker)
            }
        }
        steps.forEach { step ->
            // Prefer the end of the step's route, fall back to the step's own coordinates.
            val point = routes.firstOrNull { it.stepID == step.id }?.points?.lastOrNull()?.takeIf { it.valid() }
                ?.let { GeoPoint(it.latitude, it.longitude) }
                ?: if (step.latitude != null && step.longitude != null && abs(step.latitude) <= 90.0 && abs(step.longitude) <= 180.0)
                    GeoPoint(step.latitude, step.longitude) else null
            // Steps with no usable position get no marker and are left out of framing.
            if (point == null) return@forEach
            all += point
            val marker = Marker(map).apply {
                position = point
                title = step.title
                snippet = step.stayDateLabel()
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                // Returning true consumes the tap; onStep is how MapScreen learns which step to
                // open.
                setOnMarkerClickListener { _, _ -> onStep(step); true }
            }
            map.overlays.add(marker)
        }
        if (moving != null) {
            movingMarker.position = moving
            map.overlays.add(movingMarker)
        }
        if (all.isNotEmpty()) {
            // Queued on the view; a single point cannot form a box with extent, so it is centred
            // at zoom 13, otherwise the box of all points is fitted with a 64 px border.
            map.post {
                if (all.size == 1) {
                    map.controller.setCenter(all.first())
                    map.controller.setZoom(13.0)
                } else {
                    map.zoomToBoundingBox(BoundingBox.fromGeoPoints(all), false, 64)
                }
            }
        }
        map.invalidate()
    }
    // Moves the van marker on each progress change without rebuilding the other overlays.
    LaunchedEffect(moving) {
        if (moving != null) {
            movingMarker.position = moving
            if (!map.overlays.contains(movingMarker)) map.overlays.add(movingMarker)
            map.invalidate()
        }
    }
    Column(Modifier.fillMaxSize()) {
        Box(Modifier.weight(1f)) {
            AndroidView({ map }, Modifier.fillMaxSize())
            // The empty-state text is drawn over the map, which stays visible.
            if (routes.isEmpty() && steps.isEmpty()) Text("Aucun trajet publié.", modifier = Modifier.padding(20.dp))
        }
        TextButton(onClick = { openUrl(ctx, "https://www.openstreetmap.org/copyright") }) { Text("© OpenStreetMap") }
    }
}

@Composable
fun RouteReplay(state: AppState, route: PublishedRoute, back: () -> Unit) {
    BackHandler { back() }
    // Invalid coordinates are dropped before replay, so distances and interpolation use only valid
    // points.
    val points = remember(route) { route.points.filter { it.valid() }.map { GeoPoint(it.latitude, it.longitude) } }
    // Keyed on route.id so opening another route restarts at 0, while playing is not reset.
    var progress by remember(route.id) { mutableFloatStateOf(0f) }
    var playing by remember { mutableStateOf(false) }
    // Cumulative distance in metres from the first point to each point.
    val cumulative = remember(points) { DoubleArray(points.size).also { for (i in 1 until points.size) it[i] = it[i - 1] + points[i - 1].distanceToAsDouble(points[i]) } }
    // Zero when the route has no points.
    val total = cumulative.lastOrNull() ?: 0.0
    // Position interpolated along the route at the current progress.
    val current = remember(progress, points) {
        if (points.isEmpty()) null else {
            val target = progress.toDouble() * total
            // binarySearch gives the match index or −(insertion)−1; an exact hit is used as is,
            // otherwise the insertion point, capped at the last index, marks the segment's end.
            // For target 1250 in [0, 1000, 2500] it returns −3, so index 2.
            val index = abs(cumulative.binarySearch(target)).let { if (cumulative.binarySearch(target) >= 0) it else (-cumulative.binarySearch(target) - 1).coerceAtMost(points.lastIndex) }
            if (index <= 0) points.first() else {
                // In that example frac is (1250−1000)/(2500−1000) ≈ 0.17; a zero-length segment
                // uses 0 instead of dividing by zero.
                val frac = if (cumulative[index] > cumulative[index - 1]) (target - cumulative[index - 1]) / (cumulative[index] - cumulative[index - 1]) else 0.0
                // Interpolates latitude and longitude linearly in degrees between the two segment
                // ends.
                GeoPoint(points[index - 1].latitude + (points[index].latitude - points[index - 1].latitude) * frac, points[index - 1].longitude + (points[index].longitude - points[index - 1].longitude) * frac)
            }
        }
    }
    // Adds 0.002 every 60 ms, about 500 ticks or at least 30 s for a full run, and stops itself at
    // 1.
    LaunchedEffect(playing) { while (playing) { delay(60); progress = (progress + 0.002f).coerceAtMost(1f); if (progress >= 1f) playing = false } }
    Column(Modifier.fillMaxSize()) {
        TextButton(back) { Text("< Retour") }
        Text(route.title, modifier = Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.titleLarge)
        // The map gets only this route and no steps, with the interpolated position as the van
        // marker.
        Box(Modifier.weight(1f)) { MapContent(listOf(route), emptyList(), current, {}) }
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Pressing at the end rewinds to 0 before starting; disabled below two points, where
            // the total distance is zero.
            Button(onClick = { if (progress >= 1f) progress = 0f; playing = !playing }, enabled = points.size > 1) { Text(if (playing) "Pause" else "Lire") }
            // The French locale prints a comma as the decimal mark.
            Text(String.format(Locale.FRANCE, "%.1f / %.1f km", total * progress / 1000, total / 1000))
        }
        // Dragging sets progress directly, and playback continues from the new value.
        Slider(value = progress, onValueChange = { progress = it }, enabled = points.size > 1, modifier = Modifier.padding(horizontal = 16.dp))
    }
}
