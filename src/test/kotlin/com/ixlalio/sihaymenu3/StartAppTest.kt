/*
 * Checks the launcher's first run: with the stub server started and no session saved, MainActivity
 * hands off to RegistrarActivity. That intent is then launched for real so its drawn window and
 * text nodes can be captured.
 */
package com.ixlalio.sihaymenu3

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start run (README): the launcher against the stub server, as a new user sees it.
 * Writes target/screenshots/start.png and prints the screen's texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun launcherSendsNewUserToRegistration() {
        StubServer.start()
        // The launcher is closed at once because only the intent it started matters, and
        // Robolectric records that intent on the application for nextStartedActivity to take.
        ActivityScenario.launch(MainActivity::class.java).close()
        val next = nextStartedActivity()!!
        assertEquals(RegistrarActivity::class.java.name, next.component?.className)

        ActivityScenario.launch<RegistrarActivity>(next).use { scenario ->
            compose.waitForIdle()
            scenario.onActivity { activity ->
                val bitmap = activity.drawWindow()
                val out = File("target/screenshots/start.png").apply { parentFile?.mkdirs() }
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("screenshot: ${out.absolutePath}")
            }
            // The unmerged tree keeps texts inside merged nodes, such as a button's label, as
            // separate entries, and each node's Text is a list, hence the flatMap.
            val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
            println("screen texts: " + texts.joinToString(" | "))
        }
    }
}
