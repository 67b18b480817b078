package fr.raltero.vancorelife

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.startup.InitializationProvider
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.robolectric.Robolectric

/** What Android starts before the activity and Robolectric doesn't: the manifest's startup provider (WorkManager). */
class AppHost : ExternalResource() {
    override fun before() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "fr.raltero.vancorelife.androidx-startup")
    }
}

/** The app as Android runs it, around [rule] (which launches the activity). */
fun hosted(rule: TestRule): RuleChain = RuleChain.outerRule(AppHost()).around(rule)

/** Every text on screen, top to bottom, as a person reads it. */
fun ComposeTestRule.screenText(): List<String> {
    val texts = ArrayList<String>()
    fun walk(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += it.text }
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
        node.children.forEach(::walk)
    }
    walk(onRoot(useUnmergedTree = true).fetchSemanticsNode())
    return texts
}

/** Types [address] into the connection screen and taps "Se connecter" as a user does, going on past the http warning. */
fun ComposeTestRule.connect(address: String) {
    onNode(hasSetTextAction()).performTextInput(address)
    onNodeWithText("Se connecter").performClick()
    if (onAllNodesWithText("Continuer").fetchSemanticsNodes().isNotEmpty()) onNodeWithText("Continuer").performClick()
    waitForIdle()
    waitUntil(20_000) { onAllNodesWithText("Connexion…").fetchSemanticsNodes().isEmpty() }
}
