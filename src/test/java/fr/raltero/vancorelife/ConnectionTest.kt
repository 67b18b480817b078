/*
 * Checks that a fresh start with no stored site opens on the connection form. It also checks that
 * submitting a non-web address, here an ftp one, keeps the user on that form with an error
 * message.
 */
package fr.raltero.vancorelife

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectionTest {
    val rule = appRule()
    @get:Rule val app = hosted(rule)

    @Test fun aFreshStartAsksForTheSiteAndRefusesAnAddressThatIsNotWeb() {
        rule.onNodeWithText("Adresse du site").assertExists()
        // This screen has a single text field, the address, so matching on the set-text action
        // finds it.
        rule.onNode(hasSetTextAction()).performTextInput("ftp://van")
        rule.onNodeWithText("Se connecter").performClick()
        rule.onNodeWithText("Entrez une adresse valide.").assertExists()
    }
}
