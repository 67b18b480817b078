/*
 * Tests the map section and the route replay through the osmdroid MapView that the Compose screen
 * hosts. map() digs that view out of the activity's view tree, so its overlays can be checked
 * directly: polylines for routes, titled markers for route ends and steps, and an untitled marker
 * for the van. Pin taps go through the overlay manager after one draw. Both tests then edit the
 * site's JSON and refresh to cover a map with nothing published and a route too short to replay.
 */
package fr.raltero.vancorelife

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapTest {
    val rule = appRule()
    @get:Rule val app = hosted(rule)

    private fun map(): MapView {
        // Depth-first search: the view itself if it is a MapView, else the first MapView found
        // among a group's children, or null for a leaf.
        fun find(view: View): MapView? = view as? MapView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        // Lets composition settle so the map view is in the hierarchy before the search, which
        // would otherwise hit the non-null assertion.
        rule.waitForIdle()
        return find(rule.activity.window.decorView)!!
    }

    /**
     * The replay slider is the node that accepts SetProgress.
     */
    private val slider = SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)
    /**
     * Any progress indicator; when none is left, a refresh has finished loading.
     */
    private val loading = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)

    @Test fun theMapDrawsRoutesEndsAndStepPinsThatOpenTheirStep() = rule.onSite { site ->
        rule.tab("Carte")
        val map = map()
        val lines = map.overlays.filterIsInstance<Polyline>()
        // Three routes, whose point counts in overlay order are 3, 2 and 2.
        assertEquals(listOf(3, 2, 2), lines.map { it.actualPoints.size })
        val markers = map.overlays.filterIsInstance<Marker>().associateBy { it.title }
        assertEquals(setOf("Départ · Briançon → Galibier", "Arrivée · Briançon → Galibier", "Départ · Tour du col", "Arrivée · Tour du col",
            "Départ · Galibier → Annecy", "Arrivée · Galibier → Annecy", "Col du Galibier", "Lac d'Annecy", "Dune du Pilat"), markers.keys)
        // Step pins sit exactly at the coordinates given in the site data.
        assertEquals(45.064 to 6.408, markers.getValue("Col du Galibier").position.let { it.latitude to it.longitude })
        assertEquals(44.589 to -1.213, markers.getValue("Dune du Pilat").position.let { it.latitude to it.longitude })
        rule.runOnUiThread {
            // Draws once into an offscreen bitmap so the projection matches the laid-out map
            // before the pin's position is turned into pixels.
            map.draw(Canvas(Bitmap.createBitmap(map.width, map.height, Bitmap.Config.ARGB_8888)))
            val pin = map.projection.toPixels(markers.getValue("Lac d'Annecy").position, null)
            // A confirmed single tap 5 pixels above the pin's point should hit that marker and
            // open the Lac d'Annecy step.
            map.overlayManager.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pin.x.toFloat(), pin.y - 5f, 0), map)
        }
        rule.assertShows("Lac d'Annecy", "Altitude : 447 m")
        rule.back()
        rule.onNodeWithText("© OpenStreetMap").performClick()
        assertEquals("https://www.openstreetmap.org/copyright", rule.started().dataString)
        // Renaming the routes and steps keys hides both lists from the app, so after the refresh
        // the map reports that no route is published.
        site.edit { it.replace("\"routes\"", "\"no_routes\"").replace("\"steps\"", "\"no_steps\"") }
        rule.onNodeWithContentDescription("Actualiser").performClick()
        rule.assertShows("Aucun trajet publié.")
    }

    @Test fun theReplayMovesTheVanAlongTheRoute() = rule.onSite { site ->
        rule.tab("Voyages")
        rule.onNodeWithText("Col du Galibier").performClick()
        rule.scrollTo("Revivre le trajet")
        rule.onAllNodesWithText("Revivre le trajet").onFirst().performClick()
        // The replay opens paused at the start, with distances shown with a decimal comma: 0,0 of
        // 26,1 km.
        rule.assertShows("Briançon → Galibier", "Lire", "0,0 / 26,1 km")
        // Halfway through a 26,1 km route gives 13,05 km, displayed as 13,0.
        rule.onNode(slider).performSemanticsAction(SemanticsActions.SetProgress) { it(0.5f) }
        rule.assertShows("13,0 / 26,1 km")
        // The van is the marker without a title; single() fails if there are none or several.
        val van = map().overlays.filterIsInstance<Marker>().single { it.title == null }.position
        // The van's interpolated halfway position, compared within 1e-4 degrees.
        assertEquals(44.98365, van.latitude, 1e-4)
        assertEquals(6.52858, van.longitude, 1e-4)
        rule.onNode(slider).performSemanticsAction(SemanticsActions.SetProgress) { it(1f) }
        // Holding the clock stops playback after its first frame, so the label and distance can be
        // read at that instant.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Lire").performClick()
        rule.mainClock.advanceTimeByFrame()
        // Pressing play with the slider at the end restarts from the beginning: one frame later
        // the button reads Pause and the distance is back at 0,0.
        assertEquals(listOf("Pause", "0,0 / 26,1 km"), rule.screenText().filter { it == "Pause" || it.endsWith("km") })
        // Restores automatic frames so the waits that follow can idle.
        rule.mainClock.autoAdvance = true
        rule.back()
        // Cuts the second of two consecutive points, leaving that route with a single point.
        site.edit { it.replace("{\"latitude\": 45.064, \"longitude\": 6.408}, {\"latitude\": 45.070, \"longitude\": 6.420}", "{\"latitude\": 45.064, \"longitude\": 6.408}") }
        rule.onNodeWithContentDescription("Actualiser").performClick()
        // Waits for the refreshed data before looking for the replay buttons again.
        rule.waitUntil(10_000) { rule.onAllNodes(loading).fetchSemanticsNodes().isEmpty() }
        rule.scrollTo("Revivre le trajet")
        rule.onAllNodesWithText("Revivre le trajet")[1].performClick()
        rule.assertShows("Tour du col")
        // A one-point route leaves both play and the slider disabled.
        rule.onNodeWithText("Lire").assertIsNotEnabled()
        rule.onNode(slider).assertIsNotEnabled()
    }
}
