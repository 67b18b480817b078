package fr.raltero.vancorelife

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import java.io.File
import java.security.KeyStore
import kotlin.coroutines.CoroutineContext
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import kotlinx.coroutines.CoroutineDispatcher
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.osmdroid.tileprovider.modules.SqlTileWriter
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * What Android starts before the activity and Robolectric doesn't: the manifest's startup provider (WorkManager).
 * Robolectric makes an Application per test in one process, so what the libraries keep for the process's only
 * Application (lifecycle's ViewModel factory, androidx.startup's and WorkManager's instances, osmdroid's tile cache) is dropped first.
 */
class AppHost : ExternalResource() {
    override fun before() {
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "_instance", null)
        ReflectionHelpers.setStaticField(AppInitializer::class.java, "sInstance", null)
        listOf("sDefaultInstance", "sDelegatedInstance").forEach { ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, it, null) }
        listOf("mDb", "db_file").forEach { ReflectionHelpers.setStaticField(SqlTileWriter::class.java, it, null) }
        ReflectionHelpers.setStaticField(SqlTileWriter::class.java, "hasInited", false)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "fr.raltero.vancorelife.androidx-startup")
    }
}

/**
 * The rule that launches MainActivity. Compose's test environment runs compositions' coroutines unconfined, so one that
 * comes back from the app's requests on Dispatchers.IO would go on there, recomposing and laying out views off the main
 * thread (at random, a stuck layout request that never lets the test idle). Its frame clock's dispatcher sends them
 * back to the main thread instead, as on Android.
 */
fun appRule() = createAndroidComposeRule<MainActivity>().apply {
    val clock = ReflectionHelpers.getField<Any>(ReflectionHelpers.getField<Any>(this, "environment"), "frameClock")
    ReflectionHelpers.setField(ReflectionHelpers.getField(clock, "frameDeferringInterceptor"), "parentDispatcher", MainThread)
}

/**
 * Runs a coroutine at once on the main thread, and posts it there from any other. Dispatchers.Main.immediate does not
 * serve here: the interceptor skips it on the main thread, and with the CPU loaded the tests hang again.
 */
private object MainThread : CoroutineDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) block.run() else Handler(Looper.getMainLooper()).post(block)
    }
}

/** The app as Android runs it, around [rule] (which launches the activity). */
fun hosted(rule: TestRule): RuleChain = RuleChain.outerRule(AppHost()).around(rule)

/** Every text on screen (its windows and dialogs), top to bottom, as a person reads it. */
fun ComposeTestRule.screenText(): List<String> {
    val texts = ArrayList<String>()
    fun walk(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += it.text }
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
        node.children.forEach(::walk)
    }
    onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::walk)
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

/**
 * The stand-in site (stubs/site.py) with [options], for one test, serving its own copy of stubs/site.json ([data], to
 * edit) and keeping its request log; this JVM trusts its HTTPS certificate, as a user's device would.
 */
class StubSite(vararg options: String) : AutoCloseable {
    val data: File = File.createTempFile("site", ".json").apply { deleteOnExit(); File("stubs/site.json").copyTo(this, true) }
    private val process = ProcessBuilder(listOf("python3", "stubs/site.py", "--data", data.path) + options).redirectErrorStream(true).start()
    private val output = process.inputStream.bufferedReader()
    val https: String = output.readLine()
    val http: String = output.readLine()
    val log: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    init {
        check(https.startsWith("https://")) { "stand-in site: $https" }
        Thread { output.forEachLine(log::add) }.apply { isDaemon = true }.start()
        val store = KeyStore.getInstance("PKCS12")
        File("stubs/run/localhost.p12").inputStream().use { store.load(it, "changeit".toCharArray()) }
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply { init(null, trust.trustManagers, null) }.socketFactory)
    }

    /** Rewrites the site's content. */
    fun edit(change: (String) -> String) = data.writeText(change(data.readText()))

    override fun close() {
        process.destroy()
        process.waitFor()
    }
}

/** Runs [body] with the app connected to a fresh stand-in site over [scheme] ("https" or "http"). */
fun ComposeTestRule.onSite(scheme: String = "https", vararg options: String, body: (StubSite) -> Unit) = StubSite(*options).use { site ->
    connect(if (scheme == "http") site.http else site.https)
    body(site)
}

/** Waits until every one of [texts] is on screen. */
fun ComposeTestRule.assertShows(vararg texts: String) = try {
    waitUntil(10_000) { screenText().containsAll(texts.toList()) }
} catch (timeout: ComposeTimeoutException) {
    throw AssertionError("${texts.toList()} not all in ${screenText()}")
}

/** Opens a section from the bottom bar. */
fun ComposeTestRule.tab(label: String) = onNode(hasText(label) and hasClickAction()).performClick()

/** Scrolls the screen's list (the outermost scrollable) to the node with [text]. */
fun ComposeTestRule.scrollTo(text: String) = onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text))

/** Scrolls the node with [text] into view and taps it. */
fun ComposeTestRule.tap(text: String) = onNodeWithText(text).performScrollTo().performClick()

/** The system back button. */
fun AndroidComposeTestRule<*, out ComponentActivity>.back() {
    runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
    waitForIdle()
}

/** The last activity the app started, such as a chooser or a link. */
fun AndroidComposeTestRule<*, out ComponentActivity>.started(): Intent = shadowOf(activity).nextStartedActivity
