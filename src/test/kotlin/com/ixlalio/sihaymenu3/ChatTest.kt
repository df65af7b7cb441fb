/*
 * Drives MensajeActivity under Robolectric and checks the chat in both directions. What the user
 * sends is matched against lines the FakeDriver reads, and what the driver sends must appear in
 * the Compose tree. Each test logs in a new client, creates a driver whose id comes from a
 * counter, and launches the screen through open(), which blocks until the app's socket has asked
 * for online drivers. Tests read history directly from the stub server's conversation endpoint, so
 * one can wait for the server to store a message before the screen opens. Setup grants microphone
 * and camera permissions and gives every MediaPlayer a fixed duration; teardown closes the
 * activity if one was launched, then the driver.
 */
package com.ixlalio.sihaymenu3

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.ixlalio.sihaymenu3.network.ClienteData
import com.ixlalio.sihaymenu3.network.RetrofitClient
import com.ixlalio.sihaymenu3.network.SocketManager
import java.io.File
import java.net.URL
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/** The chat with the driver (MensajeActivity) against the stub server and a FakeDriver. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var me: ClienteData
    private lateinit var driver: FakeDriver
    /**
     * lateinit because only open() assigns it; tearDown checks isInitialized so a failed launch
     * does not cause a second error.
     */
    private lateinit var scenario: ActivityScenario<MensajeActivity>

    @Before
    fun setUp() {
        n++
        me = logIn(phone = "90000000$n", email = "chat$n@example.com")
        driver = FakeDriver("chofer$n", "Carlos Ruiz")
        // Both permissions are granted on the application shadow before any activity starts, so
        // the voice-note and camera tests run with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        // Every MediaPlayer, whatever its source, reports a 3000 ms duration and prepares with no
        // delay; the playback test needs a note longer than the 1 s it advances.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
    }

    @After
    fun tearDown() {
        if (::scenario.isInitialized) scenario.close()
        driver.close()
    }

    /**
     * Passes the driver's name and id as extras, lets Compose settle, then blocks until the stub
     * server logs the socket's request_online_drivers, so live traffic is only sent or expected
     * once the socket has spoken to the server.
     */
    private fun open() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MensajeActivity::class.java)
            .putExtra("driverName", driver.name).putExtra("driverId", driver.id)
        scenario = ActivityScenario.launch(intent)
        compose.waitForIdle()
        StubServer.awaitLog(Regex("socket request_online_drivers"))
    }

    /**
     * Raw JSON of the stored conversation between this client and this driver; tests search it
     * with regexes instead of parsing it.
     */
    private fun conversation() = URL("${StubServer.url}/api/chat/conversation/${me.id}/${driver.id}").readText()

    /**
     * Left edge of the node showing this text, in root coordinates; a larger value means the
     * bubble sits further right.
     */
    private fun left(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.left

    @Test
    fun opensWithEarlierMessagesOwnOnTheRight() {
        // The test's own socket sends the client's message before the screen exists, so the screen
        // can only learn of it from history.
        SocketManager.connect()
        SocketManager.sendMessage("Estoy en la esquina", me.id, driver.id)
        driver.send("chat ${me.id} Ya llego")
        // Launching before the server stores the message could let the screen load a history
        // without it.
        compose.waitUntil(10000) { conversation().contains("Estoy en la esquina") }
        // Set before open() so the screen formats times in this zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Lima"))
        open()
        compose.waitForText("Ya llego")
        compose.waitForText("Estoy en la esquina")
        // The user's own bubble must start further right than the driver's.
        assertTrue(left("Estoy en la esquina") > left("Ya llego"))
        // History times (the server's, in UTC) show in the device's zone, as live ones do.
        val sentAt = Instant.parse(Regex("\"creationTime\":\"([^\"]+)\"").find(conversation())!!.groupValues[1])
        // Takes the first creationTime in the stored JSON, formats it as HH:mm in the same zone,
        // and expects that exact text on screen.
        compose.waitForText(DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.of("America/Lima")).format(sentAt))
    }

    @Test
    fun sendsTypedTextAndNothingWhenEmpty() {
        open()
        // Send is pressed while the field is still empty; the assertion on the driver's line below
        // expects the typed text, not an empty message.
        compose.onNodeWithContentDescription("Enviar").performClick()
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)).performTextInput("Hola, ¿dónde está?")
        // With the clock frozen, the bubble can be caught in its pending state before the send
        // completes.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithContentDescription("Enviar").performClick()
        // One frame shows the bubble with its Pendiente mark; 1500 ms more of virtual time must
        // change it to Enviado.
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("Hola, ¿dónde está?").assertExists()
        compose.onNodeWithContentDescription("Pendiente").assertExists()
        compose.mainClock.advanceTimeBy(1500)
        compose.onNodeWithContentDescription("Enviado").assertExists()
        // Only the captured payload is kept; it doubles as the assertion message, so a failure
        // shows what actually arrived.
        val first = driver.awaitLine(Regex("event chat_message_received (.*)")).groupValues[1]
        assertTrue(first, first.contains("Hola, ¿dónde está?"))
    }

    @Test
    fun showsMessageArrivingFromDriver() {
        open()
        // Sent while the screen is open, so the text must appear live rather than from history.
        driver.send("chat ${me.id} Estoy afuera")
        compose.waitForText("Estoy afuera")
    }

    // The colour the window draws at the middle of the node with this description.
    private fun centre(description: String): Int {
        val at = compose.onNodeWithContentDescription(description).fetchSemanticsNode().boundsInWindow.center
        var pixel = 0
        // The pixel is read inside onActivity and handed out through the captured var, which stays
        // 0 if the block never runs.
        scenario.onActivity { pixel = it.drawWindow().getPixel(at.x.toInt(), at.y.toInt()) }
        return pixel
    }

    /**
     * Native graphics give real Bitmap pixels and real window drawing, which the colour checks in
     * centre() depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun sendsGalleryAndCameraPhotosAndOpensOneFullScreen() {
        open()
        // An 8×8 PNG whose 64 pixels are all blue, so a blue centre pixel shows the picture itself
        // was drawn.
        val picked = File(RuntimeEnvironment.getApplication().cacheDir, "foto.png").apply {
            outputStream().use { Bitmap.createBitmap(IntArray(64) { Color.BLUE }, 8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        compose.onNodeWithContentDescription("Galería").performClick()
        // Answers the gallery request with the file's Uri.
        answer(Intent().setData(Uri.fromFile(picked)))
        // The upload URL must reach the driver and lie under a folder named
        // chat_<clientId>_<driverId>.
        driver.awaitLine(Regex("event chat_message_received .*\"imageUrl\":\"http[^\"]+/uploads/chat_${me.id}_${driver.id}/"))
        // Keeps the main looper running while polling, so image loading posted there can finish.
        compose.waitOnMainLooper { centre("Imagen") == Color.BLUE }
        compose.onNodeWithContentDescription("Cámara").performClick()
        // The camera result is a blank 4×4 bitmap in the data extra, which is why only the gallery
        // picture is checked for blue.
        answer(Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
        // Two imageUrl fields in the stored conversation mean both uploads were saved.
        compose.waitUntil(10000) { Regex("imageUrl\":\"http").findAll(conversation()).count() == 2 }
        compose.waitUntil { compose.onAllNodesWithContentDescription("Imagen").fetchSemanticsNodes().size == 2 }
        // The first Imagen node must be the blue gallery picture, since its full-screen view is
        // expected to be blue.
        compose.onAllNodesWithContentDescription("Imagen")[0].performClick()
        compose.waitOnMainLooper { centre("Imagen completa") == Color.BLUE }
    }

    /**
     * Returns RESULT_OK with the given data to the activity the screen last started for a result,
     * as if the picker or camera had answered.
     */
    private fun answer(data: Intent) = scenario.onActivity {
        shadowOf(it).receiveResult(shadowOf(it).nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
    }

    @Test
    fun recordsVoiceNoteAndDiscardsOneSlidLeft() {
        open()
        val mic = compose.onNodeWithContentDescription("Micrófono")
        // Holds for 400 ms of real time; the reported durationMs must be at least that.
        mic.performTouchInput { down(center) }
        Thread.sleep(400)
        mic.performTouchInput { up() }
        // Group 1 is the upload URL and group 2 the duration in milliseconds.
        val sent = driver.awaitLine(Regex("event chat_message_received .*\"audioUrl\":\"(http[^\"]+)\",\"durationMs\":(\\d+)"))
        assertTrue(sent.groupValues[2].toLong() >= 400)
        compose.waitUntil { compose.onAllNodesWithContentDescription("Enviado").fetchSemanticsNodes().isNotEmpty() }

        // The second press slides 5 × 40 = 200 px left before release; with the clock frozen, the
        // discard animation can be observed.
        compose.mainClock.autoAdvance = false
        mic.performTouchInput { down(center); repeat(5) { moveBy(Offset(-40f, 0f)) }; up() }
        compose.waitForIdle()
        // After 100 ms of virtual time the Papelera icon is still showing; once the clock runs
        // freely it must be gone.
        compose.mainClock.advanceTimeBy(100)
        compose.onNodeWithContentDescription("Papelera").assertExists()
        compose.mainClock.autoAdvance = true
        compose.waitForIdle()
        compose.onNodeWithContentDescription("Papelera").assertDoesNotExist()
        // Only the first note stays playable.
        assertEquals(1, compose.onAllNodesWithContentDescription("Reproducir").fetchSemanticsNodes().size)
        // The chat's local cache folder holds exactly one file, so the discarded recording left
        // nothing behind.
        assertEquals(1, File(RuntimeEnvironment.getApplication().cacheDir, "chat_${me.id}_${driver.id}").list()!!.size)
    }

    @Test
    fun playsReceivedVoiceNoteWithMovingProgress() {
        open()
        // The driver sends a 3000 ms note, matching the duration MediaPlayer reports from setUp.
        driver.send("audio ${me.id} 3000")
        compose.waitUntil(10000) { compose.onAllNodesWithContentDescription("Reproducir").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Reproducir").performClick()
        compose.onNodeWithContentDescription("Pausar").assertExists()
        // Five steps of 200 ms advance both the Robolectric main looper, which drives the shadow
        // player, and the Compose clock, 1 s in all, after which the progress must be above zero.
        repeat(5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            compose.mainClock.advanceTimeBy(200)
        }
        val bar = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNode()
        assertTrue(bar.config[SemanticsProperties.ProgressBarRangeInfo].current > 0f)
    }

    @Test
    fun deletesMessageAfterConfirmAndKeepsItWhenServerRefuses() {
        // Both messages are sent before the screen opens, so they are loaded as history.
        driver.send("chat ${me.id} Borrame")
        driver.send("chat ${me.id} Quedo")
        open()
        compose.waitForText("Quedo")
        compose.onNodeWithText("Borrame").performTouchInput { longClick() }
        compose.onNodeWithText("Eliminar").performClick()
        compose.waitUntil { compose.onAllNodesWithText("Borrame").fetchSemanticsNodes().isEmpty() }
        // The server copy is gone as well, not only the bubble.
        assertFalse(conversation().contains("Borrame"))

        // With Borrame deleted, the only _id left is Quedo's; deleting it behind the screen's back
        // makes the screen's own delete fail.
        val id = Regex("\"_id\":\"([^\"]+)\"").find(conversation())!!.groupValues[1]
        runBlocking { RetrofitClient.service.deleteMessage(id) }
        compose.onNodeWithText("Quedo").performTouchInput { longClick() }
        compose.onNodeWithText("Eliminar").performClick()
        // The refusal only shows a toast; the bubble must stay.
        compose.waitOnMainLooper(1000) { ShadowToast.getTextOfLatestToast() == "No se pudo eliminar el mensaje" }
        compose.onNodeWithText("Quedo").assertExists()
    }

    companion object {
        /**
         * Shared by every instance of the class and only ever incremented, in setUp.
         */
        private var n = 0
    }
}
