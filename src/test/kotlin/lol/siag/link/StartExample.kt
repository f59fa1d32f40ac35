/*
 * Launches MainActivity through AppHarness under Robolectric, with native graphics so the decor
 * view really draws pixels. The empty compose rule attaches to that activity, and the test reads
 * its semantics tree before touching the view. The screen qualifier fixes a 411×891 dp window, so
 * the PNG always has one size.
 */
package lol.siag.link

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import java.io.File
import lol.siag.link.testing.AppHarness
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Starts the app as its host does (SiagApp, then MainActivity), prints the home screen's texts and draws it to a PNG. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartExample {
    /**
     * An empty rule hosts no content of its own; it finds the compose hierarchy of whichever
     * activity the scenario starts.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val scenario = AppHarness.launch()
        // Lets the first composition and its effects settle; otherwise the semantics tree may
        // still be empty when it is read.
        compose.waitForIdle()
        // The unmerged tree keeps each text node separate even inside merged parents such as
        // buttons. texts() walks depth first, a node's own Text entries before its children's, and
        // treats a node without Text as an empty list.
        compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            fun texts(node: androidx.compose.ui.semantics.SemanticsNode): List<String> =
                node.config.getOrElseNullable(SemanticsProperties.Text) { null }.orEmpty().map { it.text } + node.children.flatMap(::texts)
            println(texts(root).joinToString("\n"))
        }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The bitmap takes the decor view's laid-out size, which exists only after the
            // activity has been resumed and measured.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The screenshot.dir system property picks the output folder; without it the relative
            // folder "target" under the working directory is used.
            val png = File(System.getProperty("screenshot.dir") ?: "target", "siaglink-home.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("wrote ${png.absolutePath}")
        }
    }
}
