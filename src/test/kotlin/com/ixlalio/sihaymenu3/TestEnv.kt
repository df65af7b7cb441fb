package com.ixlalio.sihaymenu3

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import com.ixlalio.sihaymenu3.network.ClienteData
import com.ixlalio.sihaymenu3.network.RegisterClienteRequest
import com.ixlalio.sihaymenu3.network.RetrofitClient
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Reads a process's stdout into [lines] on a daemon thread. */
private fun Process.collectLines(lines: MutableList<String>, echo: String) = Thread {
    // forEachLine returns only when the process closes its stdout. The thread is a daemon so it
    // never holds up JVM exit. The list is copy-on-write, so awaitIn can read it while lines are
    // appended.
    inputStream.bufferedReader().forEachLine { lines += it; println("$echo$it") }
}.apply { isDaemon = true; start() }

/**
 * Polls every 50 ms until the deadline. Lines before index from are skipped, so output that was
 * already there cannot satisfy a new wait. On timeout it fails with the last 20 lines seen.
 */
private fun awaitIn(lines: List<String>, pattern: Regex, timeoutMs: Long, what: String, from: Int = 0): MatchResult {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        lines.drop(from).firstNotNullOfOrNull { pattern.find(it) }?.let { return it }
        Thread.sleep(50)
    }
    throw AssertionError("$what: no line matching $pattern in ${lines.takeLast(20)}")
}

/** The stub backend (stubs/server.js) on a free port, with the app's three host settings pointed at it. */
object StubServer {
    private val lines = CopyOnWriteArrayList<String>()
    private lateinit var process: Process
    lateinit var url: String
        private set

    @Synchronized
    fun start(): String {
        // Starts at most once per JVM: later callers such as FakeDriver and logIn get the same
        // server. If a start fails, url stays unset and the next call tries again.
        if (::url.isInitialized) return url
        // Binds port 0 so the OS picks a free port, then releases it for node to bind.
        val port = ServerSocket(0).use { it.localPort }
        process = ProcessBuilder("node", File("stubs/server.js").absolutePath)
            .redirectErrorStream(true).apply { environment()["PORT"] = "$port" }.start()
        // Nothing else stops the server, so it is killed when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        process.collectLines(lines, "[stub] ")
        awaitIn(lines, Regex("listening on $port"), 15000, "stub server")
        url = "http://127.0.0.1:$port"
        // The API URL ends in "/" because Retrofit refuses a base URL without a trailing slash.
        // The socket and chat URLs take none.
        System.setProperty("sihaymenu.api.url", "$url/")
        System.setProperty("sihaymenu.socket.url", url)
        System.setProperty("sihaymenu.chat.url", url)
        return url
    }

    fun awaitLog(pattern: Regex, timeoutMs: Long = 10000) = awaitIn(lines, pattern, timeoutMs, "stub server")

    /** Runs [block] with the stub's process stopped, as on a stalled network: connections open, nothing answers. */
    fun <T> stalled(block: () -> T): T {
        // SIGSTOP freezes node with its sockets still open. The finally sends CONT even if block
        // throws, so later tests find the server running. This relies on a kill command being
        // present.
        val signal = { name: String -> ProcessBuilder("kill", "-$name", "${process.pid()}").start().waitFor() }
        signal("STOP")
        try { return block() } finally { signal("CONT") }
    }
}

/** One driver of the drivers' stand-in (stubs/driver.js), commanded line by line. */
class FakeDriver(val id: String, val name: String, car: String = "Bajaj RE") : AutoCloseable {
    private val lines = CopyOnWriteArrayList<String>()
    private val process = ProcessBuilder("node", File("stubs/driver.js").absolutePath).redirectErrorStream(true).apply {
        // Starting the stub server first gives the driver its URL. The server is not restarted if
        // it is already up.
        environment().putAll(mapOf("SERVER_URL" to StubServer.start(), "DRIVER_ID" to id, "DRIVER_NAME" to name, "CAR" to car))
    }.start()

    init {
        process.collectLines(lines, "[$id] ")
        // The constructor blocks until the driver prints "ready", or fails after 10 s.
        awaitLine(Regex("^ready"))
    }

    /** Sends one command and waits for its answer (`ok <word>`). */
    fun send(command: String) {
        // The size is taken before writing, so an answer to an earlier command cannot count. The
        // answer is matched on the command's first word: "offer 8.00" waits for "ok offer" or
        // "error offer", and an error answer does not fail here.
        val done = lines.size
        process.outputStream.write("$command\n".toByteArray())
        process.outputStream.flush()
        awaitIn(lines, Regex("^(ok|error) ${command.substringBefore(' ')}"), 10000, id, from = done)
    }

    fun awaitLine(pattern: Regex, timeoutMs: Long = 10000) = awaitIn(lines, pattern, timeoutMs, id)

    override fun close() = process.destroy()
}

/** Registers a client on the stub and keeps its session as saveSessionAndOpenMain does. */
fun logIn(
    name: String = "Ana Torres",
    phone: String = "987654321",
    email: String = "ana@example.com",
    password: String = "secreto1"
): ClienteData {
    StubServer.start()
    val response = runBlocking {
        RetrofitClient.service.registerCliente(RegisterClienteRequest(name, phone, email, password))
    }
    // Throws if the answer has no user map with a string id.
    val id = (response["user"] as Map<*, *>)["id"] as String
    // commit writes synchronously, so the session is stored before the caller launches any
    // activity.
    RuntimeEnvironment.getApplication().getSharedPreferences("user_session", Context.MODE_PRIVATE).edit()
        .putBoolean("is_logged_in", true).putString("user_name", name).putString("user_email", email)
        .putString("user_phone", phone).putString("cliente_id", id)
        .commit()
    return ClienteData(id, name, phone, email)
}

/** Waits for [condition], running what background work posted to the main looper meanwhile. */
fun ComposeTestRule.waitOnMainLooper(timeoutMs: Long = 10000, condition: () -> Boolean) = waitUntil(timeoutMs) {
    // Each poll first runs the tasks posted to Robolectric's main looper, so callbacks from
    // background work land before condition is checked.
    ShadowLooper.idleMainLooper()
    condition()
}

/**
 * Matches on a substring, so "2 conductores viendo" finds "2 conductores viendo tu solicitud".
 */
fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 10000) = waitOnMainLooper(timeoutMs) {
    onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
}

/** What the activity's window draws now, as a bitmap of its size. */
fun Activity.drawWindow(): Bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
    .also { window.decorView.draw(Canvas(it)) }

/**
 * Each call takes the intent off the shadow's queue, so a second call returns the next intent, or
 * null if there is none.
 */
fun nextStartedActivity(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
