/*
 * Drives the gallery of a StubSite reached over http. A photo is favourited and shared, a video
 * entry hands off to an outside viewer, and the favourites filter narrows the grid. Each intent
 * the app fires is read back with started() in the order it was fired.
 */
package fr.raltero.vancorelife

import android.content.Intent
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    val rule = appRule()
    @get:Rule val app = hosted(rule)

    @Test fun theGalleryShowsThumbnailsFavouritesVideoAndShare() = rule.onSite("http") { site ->
        rule.tab("Galerie")
        // Thumbnails load in the background, so the site's request log, not the screen, shows when
        // the 480-wide preview of item 31 has been fetched.
        rule.waitUntil(10_000) { site.log.any { "GET /api/build-preview.php?id=31&w=480 " in it } }
        rule.onNodeWithContentDescription("Le van au col").performClick()
        rule.onNodeWithText(" Ajouter").performClick()
        rule.assertShows(" Favori", "Premier col de l'été.")
        rule.onNodeWithText("Partager").performClick()
        // Sharing goes through a chooser, so the real share intent travels in the chooser's
        // EXTRA_INTENT and carries the 2400-wide image link on the http base the app connected to.
        val share = rule.started().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("${site.http}/api/build-preview.php?id=31&w=2400", share.getStringExtra(Intent.EXTRA_TEXT))
        rule.onNodeWithText("← Retour").performClick()
        rule.onNodeWithContentDescription("La dune en vidéo").performClick()
        rule.onNodeWithText("Ouvrir la vidéo YouTube").performClick()
        val video = rule.started()
        assertEquals(Intent.ACTION_VIEW to "https://www.youtube.com/watch?v=vancore33", video.action to video.dataString)
        rule.back()
        // The favourites filter is the one toggleable node here; turning it on keeps the
        // favourited photo and drops the other one.
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithContentDescription("Le van au col").assertExists()
        rule.onNodeWithContentDescription("Le lac").assertDoesNotExist()
    }
}
