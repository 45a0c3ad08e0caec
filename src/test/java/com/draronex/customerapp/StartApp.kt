package com.draronex.customerapp

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): the backend replacement starts, the app is pointed at it and MainActivity launches
 * under Robolectric as on a first run; splash and onboarding pass, then the texts of the screen it reaches are
 * printed and a screenshot is saved to app/target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val app = AppRule()

    @Test
    fun start() {
        // Launching as a first run makes the splash and onboarding screens show before home.
        val scenario = app.launch(onboarded = false)
        app.waitFor("Skip")
        app.compose.onNodeWithText("Skip").performClick()
        app.waitFor("Popular products")
        // The tree is walked one level at a time, stopping at the first empty level. The unmerged
        // tree keeps each text as a separate node.
        val texts = app.compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
                .flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }.map { it.text }.toList()
        }
        println("DraroNex is on the home screen:\n" + texts.joinToString("\n") { "  $it" })
        // The path is relative to the working directory.
        val png = File("target/start-screen.png")
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The bitmap matches the laid-out decor view. NATIVE graphics mode makes draw()
            // produce real pixels. The quality argument has no effect on PNG output.
            val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(shot))
            png.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: ${png.absolutePath}")
    }
}
