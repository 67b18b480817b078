package fr.raltero.vancorelife

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry

/**
 * The app's start here: Robolectric hosts MainActivity, which connects to -Dinstance when it is given, as a user
 * would, then the text of the screen it shows is printed. With native graphics (-Drobolectric.graphicsMode=NATIVE)
 * the screen is also saved to target/screen.png. Not part of the test run: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    val rule = appRule()
    @get:Rule val app = hosted(rule)

    @Test fun run() {
        System.getProperty("instance")?.takeIf(String::isNotBlank)?.let(rule::connect)
        rule.waitForIdle()
        println("---- screen ----\n" + rule.screenText().joinToString("\n") + "\n----------------")
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE) {
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved target/screen.png")
        }
    }
}
