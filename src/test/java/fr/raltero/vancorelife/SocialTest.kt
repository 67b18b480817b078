/*
 * Exercises the reactions and comments block on a step. A reaction counts up and down and survives
 * an application restart. Comments are written, replied to, reported and hidden. The block's
 * target changes while loading, and http instances are refused. openStep() opens the Col du
 * Galibier step and scrolls to its comments, and type() fills the text field that carries a given
 * label.
 */
package fr.raltero.vancorelife

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class SocialTest {
    val rule = appRule()
    @get:Rule val app = hosted(rule)

    private fun openStep() {
        rule.tab("Voyages")
        rule.onNodeWithText("Col du Galibier").performClick()
        rule.scrollTo("Commentaires")
    }

    /**
     * Scrolls the field into view first, since the comment form sits low on the step screen.
     */
    private fun type(label: String, text: String) = rule.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(text)

    @Test fun aReactionCountsUpAndDownAndStaysTheVisitorsAfterARestart() = rule.onSite {
        openStep()
        rule.assertShows("❤️ 0")
        // Each tap toggles this visitor's reaction: 0, 1, 0, then 1.
        rule.tap("❤️ 0")
        rule.assertShows("❤️ 1")
        rule.tap("❤️ 1")
        rule.assertShows("❤️ 0")
        rule.tap("❤️ 0")
        rule.assertShows("❤️ 1")
        // A new application object attached to the same context and created again, followed by a
        // recreated activity, acts as a restart.
        VanCoreLifeApplication().apply {
            ReflectionHelpers.callInstanceMethod<Unit>(this, "attachBaseContext", ClassParameter.from(Context::class.java, rule.activity.applicationContext))
            onCreate()
        }
        rule.activityRule.scenario.recreate()
        openStep()
        // The count is still 1, and the next tap removes it, so the reaction is still known as
        // this visitor's.
        rule.assertShows("❤️ 1")
        rule.tap("❤️ 1")
        rule.assertShows("❤️ 0")
    }

    @Test fun commentsAreWrittenRepliedToReportedAndHidden() = rule.onSite {
        openStep()
        rule.assertShows("Publier le commentaire")
        rule.onNodeWithText("Publier le commentaire").assertIsNotEnabled()
        type("Votre prénom", "Léa")
        type("Votre commentaire", "Superbe col !")
        // With a name and a text filled in, publishing stays disabled until the form's toggle is
        // checked.
        rule.onNodeWithText("Publier le commentaire").assertIsNotEnabled()
        rule.onNode(isToggleable()).performScrollTo().performClick()
        rule.onNodeWithText("Publier le commentaire").assertIsEnabled().performScrollTo().performClick()
        rule.assertShows("Léa", "Superbe col !", "Merci, votre message est publié.")
        rule.tap("Répondre")
        rule.assertShows("Réponse à Léa")
        type("Votre réponse", "Merci Léa")
        rule.tap("Envoyer la réponse")
        // The reply line starts with the commenter's name and a middle-dot separator, so the wait
        // is on that prefix.
        rule.waitUntil(10_000) { rule.screenText().any { it.startsWith("Léa · ") } }
        rule.assertShows("Merci Léa")
        rule.tap("Options")
        rule.onNodeWithText("Signaler").performClick()
        rule.assertShows("Merci, le commentaire a été signalé.")
        rule.tap("Options")
        rule.onNodeWithText("Masquer l’auteur").performClick()
        rule.assertShows("Les messages de cet auteur sont masqués.")
        // Hiding the author removes their comment text from the screen.
        assertFalse("Superbe col !" in rule.screenText())
    }

    @Test fun switchingTargetWhileCommentsLoadLoadsTheNewOnes() = rule.onSite {
        val state = ViewModelProvider(rule.activity)[StateModel::class.java].state
        val step = mutableIntStateOf(1)
        // Shows SocialBlock alone on the app's state. The LaunchedEffect moves its target from 1
        // to 2 on first composition, while the load for 1 may still run, and the block must settle
        // on the new target's reactions.
        rule.runOnUiThread { rule.activity.setContent { SocialBlock(state, "step", step.intValue); LaunchedEffect(Unit) { step.intValue = 2 } } }
        rule.assertShows("❤️ 0")
    }

    @Test fun anHttpInstanceHasNoComments() = rule.onSite("http") {
        openStep()
        // Over http the block shows why comments are unavailable and offers a retry.
        rule.assertShows("Les commentaires nécessitent une instance HTTPS.", "Réessayer")
    }
}
