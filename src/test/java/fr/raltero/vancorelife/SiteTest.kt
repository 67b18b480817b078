/*
 * Connects the app to four kinds of site. These are a StubSite over https, a StubSite started with
 * --v1, a bare JDK HttpServer that answers JSON but is no instance, and a StubSite over http that
 * first raises the insecure-connection warning.
 */
package fr.raltero.vancorelife

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SiteTest {
    val rule = appRule()
    @get:Rule val app = hosted(rule)

    @Test fun connectingOverHttpsShowsTheInstanceAtHome() {
        StubSite().use { site ->
            rule.connect(site.https)
            val screen = rule.screenText()
            // The home screen shows the host, the latest build, the latest step with its date
            // range, and some live readings.
            listOf("localhost", "Cuisine et rangements", "Col du Galibier", "Du 01/06/25 au 04/06/25", "87 %", "142 W", "19,5 °C")
                .forEach { assertTrue("$it in $screen", it in screen) }
        }
    }

    @Test fun anOlderSiteStillListsItsLatestBuild() {
        // The --v1 option starts the site in its older mode, whose build list the app must still
        // read.
        StubSite("--v1").use { site ->
            rule.connect(site.https)
            rule.onNode(hasText("Aménagement") and hasClickAction()).performClick()
            rule.onNodeWithText("Cuisine et rangements").assertExists()
            rule.onNodeWithText("Lire l’actualité complète").assertExists()
        }
    }

    @Test fun aSiteThatIsNoInstanceIsRefused() {
        // Port 0 lets the system pick a free port; the handler answers every path with the same
        // small status JSON.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A response length of 0 makes the JDK server send a chunked body.
        server.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { body -> body.write("{\"status\":\"ok\"}".toByteArray()) } }
        server.start()
        try {
            rule.connect("http://localhost:${server.address.port}")
            rule.onNodeWithText("Cette adresse ne correspond pas à une instance VanCore Life.").assertExists()
        } finally { server.stop(0) }
    }

    @Test fun anHttpAddressIsWarnedOfThenConnects() {
        // Steps done by hand rather than with connect(), so the warning can be asserted before
        // going on.
        StubSite().use { site ->
            rule.onNode(hasSetTextAction()).performTextInput(site.http)
            rule.onNodeWithText("Se connecter").performClick()
            rule.onNodeWithText("Connexion non sécurisée").assertExists()
            rule.onNodeWithText("Continuer").performClick()
            rule.waitUntil(20_000) { "Col du Galibier" in rule.screenText() }
        }
    }
}
