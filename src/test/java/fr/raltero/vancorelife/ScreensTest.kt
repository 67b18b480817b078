/*
 * Walks the app shell against an https StubSite: the bottom-bar tabs, the settings and home
 * buttons, back navigation, the home cards, the build updates list and its pager, and the live
 * readings. Several tests edit the site's data and then press a refresh control, to check that the
 * screen shows the new content or an empty state.
 */
package fr.raltero.vancorelife

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.TextLayoutResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    val rule = appRule()
    @get:Rule val app = hosted(rule)

    @Test fun theShellOpensEachSectionSettingsAndHome() = rule.onSite { site ->
        listOf("Aménagement" to "Lire l’actualité complète", "Voyages" to "Notes du voyage", "Carte" to "© OpenStreetMap",
            "Galerie" to "Mes photos favorites", "Direct" to "DERNIÈRES MESURES").forEach { (tab, shows) ->
            rule.tab(tab)
            // Each tab label must also appear as the section's title, next to a text that belongs
            // to that section.
            rule.assertShows(tab, shows)
        }
        rule.onNodeWithContentDescription("Réglages").performClick()
        rule.assertShows("Réglages", "Instance actuelle")
        // Back from settings returns to the tab that was open.
        rule.back()
        rule.assertShows("Direct", "DERNIÈRES MESURES")
        // A second back leaves the tab for the home screen.
        rule.back()
        rule.assertShows("Tableau de bord")
        rule.tab("Voyages")
        rule.onNodeWithContentDescription("Accueil").performClick()
        rule.assertShows("Tableau de bord")
        // The edited name only reaches the screen through the Actualiser button.
        site.edit { it.replace("Col du Galibier", "Col de l'Iseran") }
        rule.onNodeWithContentDescription("Actualiser").performClick()
        rule.assertShows("Col de l'Iseran")
    }

    @Test fun homeCardsOpenTheirSectionsReloadAndChangeVan() = rule.onSite { site ->
        listOf("Voir l’aménagement" to "Lire l’actualité complète", "Voir les étapes" to "Notes du voyage",
            "Tableau de bord" to "DERNIÈRES MESURES").forEach { (button, shows) ->
            rule.onNodeWithText(button).performClick()
            rule.assertShows(shows)
            // Returns home before the next card, so each card is tapped from the home screen.
            rule.onNodeWithContentDescription("Accueil").performClick()
        }
        site.edit { it.replace("Cuisine et rangements", "Cuisine terminée") }
        // Rafraîchir sits below the fold, so the list is scrolled to it, then back up to the build
        // card to read the reloaded title.
        rule.scrollTo("Rafraîchir")
        rule.onNodeWithText("Rafraîchir").performClick()
        rule.scrollTo("Voir l’aménagement")
        rule.assertShows("Cuisine terminée")
        rule.scrollTo("Changer de van")
        rule.onNodeWithText("Changer de van").performClick()
        rule.assertShows("Adresse du site", "Se connecter")
    }

    @Test fun buildUpdatesGoNewestFirstAndPageThroughTheirNeighbours() = rule.onSite {
        rule.tab("Aménagement")
        val screen = rule.screenText()
        // Newest first: the kitchen entry must come before the electrical one. If either is
        // missing, indexOf gives -1 and the range check fails.
        assertTrue(screen.toString(), screen.indexOf("Cuisine et rangements") in 0 until screen.indexOf("Électricité et panneau solaire"))
        val layouts = ArrayList<TextLayoutResult>()
        // Asks the excerpt node for its layout through GetTextLayoutResult, which fills the list;
        // the four-line body is shown on 3 lines in the list.
        rule.onNodeWithText("Un panneau de 200 W", substring = true).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        assertEquals(3, layouts.single().lineCount)
        rule.onAllNodesWithText("Lire l’actualité complète").onFirst().performClick()
        // The first card is the newest update, so there is nothing after it to page to.
        rule.onNodeWithText("Suivant  ›").assertIsNotEnabled()
        rule.onNodeWithText("‹  Précédent").performClick()
        // The detail screen shows the whole body with its line breaks kept.
        rule.assertShows("Électricité et panneau solaire", "Un panneau de 200 W sur le toit.\nUn régulateur MPPT.\nUne batterie lithium de 200 Ah.\nTout le câblage passe sous le plancher.")
        rule.onNodeWithText("‹  Précédent").performClick()
        rule.assertShows("Isolation du plancher")
        // The oldest update has no earlier neighbour.
        rule.onNodeWithText("‹  Précédent").assertIsNotEnabled()
        rule.onNodeWithText("Suivant  ›").performClick()
        rule.onNodeWithContentDescription("Le panneau posé").performClick()
        // Tapping an update's photo opens a viewer with a back button and a reset control.
        rule.assertShows("← Retour", "Le panneau posé", "Réinitialiser")
    }

    @Test fun liveShowsEachReadingWithItsUnitAndTime() = rule.onSite { site ->
        rule.tab("Direct")
        // Each reading is shown with its unit and a decimal comma, followed by the time of the
        // readings.
        rule.assertShows("DERNIÈRES MESURES", "87 %", "13,2 V", "142 W", "38 W", "19,5 °C", "54 %", "1013 hPa", "72 %",
            "Mesures du 17/12/26 à 10:30")
        // Dropping the humidity field keeps the Humidité row but shows a dash for its value.
        site.edit { it.replace("\"humidity\": 54,", "") }
        rule.onNodeWithText("Actualiser").performClick()
        rule.assertShows("—", "Humidité")
        // Renaming the telemetry key leaves no readings, which the section reports as an empty
        // state.
        site.edit { it.replace("\"telemetry\"", "\"telemetry_gone\"") }
        rule.onNodeWithText("Actualiser").performClick()
        rule.assertShows("Aucune mesure disponible")
    }
}
