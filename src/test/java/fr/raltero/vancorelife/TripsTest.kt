/*
 * Drives the Voyages tab end to end through Compose semantics: each test runs inside rule.onSite,
 * clicks nodes by their visible text and checks what the screen then shows. Favouriting is checked
 * both through the Favoris filter and across an activity recreation, so a favourite has to survive
 * it. The icon-only add buttons on step cards have no text, so they are found by their semantics
 * shape instead.
 */
package fr.raltero.vancorelife

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TripsTest {
    val rule = appRule()
    @get:Rule val app = hosted(rule)

    /** The add/done button of each step card: clickable, with neither text nor description. */
    private val favouriteButtons = SemanticsMatcher("icon button") {
        // A node matches when it can be clicked but carries neither text nor a content
        // description; index 0 below takes the first such button in tree order.
        SemanticsActions.OnClick in it.config && SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
    }

    @Test fun stepsAreFavouritedFilteredAndOpened() = rule.onSite {
        rule.tab("Voyages")
        rule.assertShows("Col du Galibier", "Lac d'Annecy")
        rule.onAllNodes(favouriteButtons)[0].performClick()
        rule.onNodeWithText("Favoris").performClick()
        rule.assertShows("Col du Galibier")
        assertFalse("Lac d'Annecy" in rule.screenText())
        // After recreation the filter is chosen again, and Lac d'Annecy still being absent shows
        // the favourite was kept.
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("Favoris").performClick()
        rule.assertShows("Col du Galibier")
        assertFalse("Lac d'Annecy" in rule.screenText())
        rule.onNodeWithText("Col du Galibier").performClick()
        rule.assertShows("Altitude : 1523 m")
        rule.back()
        rule.onNodeWithText("Toutes les étapes").performClick()
        // With all steps shown there are two Notes du voyage nodes; index 1 is scrolled into view
        // and opens the step asserted next.
        rule.onAllNodesWithText("Notes du voyage")[1].performScrollTo().performClick()
        rule.assertShows("Lac d'Annecy", "Altitude : 447 m")
    }

    @Test fun aStepsDetailShowsItsStayFavouriteShareAndRoutes() = rule.onSite { site ->
        rule.tab("Voyages")
        rule.onNodeWithText("Col du Galibier").performClick()
        rule.assertShows("Du 01/06/25 au 04/06/25", "Col du Galibier", "Altitude : 1523 m", "Le plus haut de l'été",
            "Montée au petit matin,\n\nle van a tenu bon.\nNuit au frais sous les étoiles.", " Ajouter")
        rule.onNodeWithText(" Ajouter").performClick()
        rule.assertShows(" Favori")
        rule.onNodeWithText("Partager").performClick()
        // Partager starts a chooser, so the shared intent sits inside its EXTRA_INTENT.
        val share = rule.started().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("${site.https}/pages/voyages.php", share.getStringExtra(Intent.EXTRA_TEXT))
        rule.scrollTo("Revivre le trajet")
        assertEquals(2, rule.onAllNodesWithText("Revivre le trajet").fetchSemanticsNodes().size)
        rule.onAllNodesWithText("Revivre le trajet").onFirst().performClick()
        rule.assertShows("Briançon → Galibier", "Lire")
        rule.back()
        // Two backs leave the route view, then the step detail.
        rule.back()
        rule.scrollTo("Lac d'Annecy")
        rule.onNodeWithText("Lac d'Annecy").performClick()
        rule.assertShows("07/06/25", "Altitude : 447 m")
        assertEquals(1, rule.screenText().count { it == "Lac d'Annecy" })
    }
}
