/*
 * Exercises MainActivity and the screens it starts under Robolectric: session routing, address
 * search through a shadowed geocoder, live driver markers, fare and payment choices, trip
 * publishing, deleted accounts and the offline banner. Driver markers are read from Compose
 * snapshot state rather than from the UI. An apply observer records every non-empty map of
 * DriverWithAnimation, so tests can check both the latest value and any value the state passed
 * through. Activities launched through open() are collected for teardown, which also disposes the
 * observer, resets the location and geocoder shadows, and disconnects the socket. Most waits use
 * waitUntil, which polls while running the main looper.
 */
package com.ixlalio.sihaymenu3

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.net.ConnectivityManager
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.google.android.gms.maps.model.LatLng
import com.ixlalio.sihaymenu3.network.RetrofitClient
import com.ixlalio.sihaymenu3.network.SocketManager
import com.ixlalio.sihaymenu3.stubs.ShadowDeviceGeocoder
import com.ixlalio.sihaymenu3.stubs.ShadowFusedLocation
import java.net.URL
import java.util.Locale
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every scenario that open() starts; tearDown closes them all, and a test that closes one
     * early removes it from the list first.
     */
    private val scenarios = mutableListOf<ActivityScenario<*>>()

    // Every value MainScreen's drivers state takes, as the snapshot system applies it.
    private val driverMaps = mutableListOf<Map<String, DriverWithAnimation>>()
    /**
     * Created with the test instance, so it sees changes from the first frame. It accepts any
     * State whose value is a non-empty map containing only DriverWithAnimation values; an empty
     * map never matches.
     */
    private val observer = Snapshot.registerApplyObserver { changed, _ ->
        changed.forEach { s ->
            val map = (s as? State<*>)?.value as? Map<*, *>
            // The cast is unchecked because only the values are tested, not the keys.
            @Suppress("UNCHECKED_CAST")
            if (map != null && map.isNotEmpty() && map.values.all { it is DriverWithAnimation }) {
                // Appends under the list's own monitor, the same lock drivers() takes.
                synchronized(driverMaps) { driverMaps += map as Map<String, DriverWithAnimation> }
            }
        }
    }
    /**
     * The latest recorded map, or empty before any driver appears; because empty maps are never
     * recorded, after the last driver leaves this still returns the previous map.
     */
    private fun drivers() = synchronized(driverMaps) { driverMaps.lastOrNull() ?: emptyMap() }

    private fun user(phone: String = "9${(10000000..99999999).random()}") = logIn(phone = phone, email = "$phone@example.com")

    // Location is granted (a fix only comes where a test sets one), so no permission request opens.
    @Before fun grantLocation() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * The observer is disposed first so no maps are recorded while activities close; location and
     * addresses are reset so one test's values do not carry into the next.
     */
    @After fun tearDown() {
        observer.dispose()
        ShadowFusedLocation.location = null
        ShadowDeviceGeocoder.addresses = emptyList()
        scenarios.forEach { it.close() }
        SocketManager.disconnect()
    }

    /**
     * Launched for result so a scenario's result can be read, as the fare test does with
     * PrecioActivity.
     */
    private fun <A : Activity> open(intent: Intent) = ActivityScenario.launchActivityForResult<A>(intent).also { scenarios += it }
    private fun openMain() = open<MainActivity>(Intent(app, MainActivity::class.java))
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * The street name plus subThoroughfare 120 is what the form shows, for example "Jirón de la
     * Unión 120".
     */
    private fun place(lat: Double, lng: Double, street: String) = Address(Locale.getDefault()).apply {
        latitude = lat; longitude = lng; thoroughfare = street; subThoroughfare = "120"
    }
    // A text reads on the dark theme's surfaces when the colour it is laid out in is light.
    private fun assertReadable(text: String) {
        val layout = mutableListOf<TextLayoutResult>()
        // The action fills the list; single() requires exactly one layout, and a luminance above
        // 0.5 counts as light.
        compose.onNodeWithText(text, substring = true).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layout)
        assertTrue(text, layout.single().layoutInput.style.color.luminance() > 0.5f)
    }
    // Also runs the main looper, where the app's Dispatchers.Main work waits.
    private fun waitUntil(check: () -> Boolean) = compose.waitOnMainLooper(15000, check)

    @Test fun mainScreenForSessionElseRegistro() {
        ActivityScenario.launch(MainActivity::class.java) // finishes at once: nothing to close
        // With no session, MainActivity starts registration instead.
        assertEquals(RegistrarActivity::class.java.name, nextStartedActivity()?.component?.className)
        user()
        openMain()
        listOf("Origen", "Destino", "Tarifa: Ofrece tu tarifa", "Efectivo", "Pasajeros: 1", "Buscar conductor")
            .forEach { compose.waitForText(it) }
        // The fare, payment and passenger rows must be laid out in a light colour.
        listOf("Tarifa: Ofrece tu tarifa", "Efectivo", "Pasajeros: 1").forEach { assertReadable(it) }
    }

    @Test fun searchSelectsOriginAndDestinationOnMap() {
        user()
        openMain()
        // With no addresses the search fails with a toast, and the form must stay.
        ShadowDeviceGeocoder.addresses = emptyList()
        compose.onNodeWithText("Origen").performTextInput("Calle Inexistente")
        compose.onNodeWithContentDescription("Buscar origen").performClick()
        waitUntil { ShadowToast.shownToastCount() > 0 }
        assertEquals("Dirección no encontrada", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("Buscar conductor").assertExists()

        ShadowDeviceGeocoder.addresses = listOf(place(-12.0510, -77.0340, "Jirón de la Unión"))
        // Replacement discards the earlier failed query instead of appending to it.
        compose.onNodeWithText("Origen").performTextReplacement("Plaza San Martín")
        compose.onNodeWithContentDescription("Buscar origen").performClick()
        compose.waitForText("Mueve el mapa al punto de origen")
        assertReadable("Mueve el mapa al punto de origen")
        click("Aceptar")
        // The field now shows the geocoded street and number, not the typed query.
        compose.waitForText("Jirón de la Unión 120")

        ShadowDeviceGeocoder.addresses = listOf(place(-12.1210, -77.0300, "Avenida Larco"))
        compose.onNodeWithText("Destino").performTextInput("Parque Kennedy")
        compose.onNodeWithContentDescription("Buscar destino").performClick()
        compose.waitForText("Mueve el mapa al punto de destino")
        click("Aceptar")
        compose.waitForText("Buscar conductor")
        // The saved state keeps the geocoded coordinates but the destination text as typed.
        val saved = AppStateManager(app).getMainData()
        assertEquals(-12.0510, saved["originLat"] as Double, 1e-4)
        assertEquals(-77.0300, saved["destinationLng"] as Double, 1e-4)
        assertEquals("Parque Kennedy", saved["destination"])
    }

    @Test fun driversOnlineMoveAndLeave() {
        // Nested use closes all three drivers even when an assertion fails.
        FakeDriver("m1", "Luis").use { m1 -> FakeDriver("m2", "Pedro").use { m2 -> FakeDriver("m3", "Raúl").use { m3 ->
            m1.send("online -12.0500 -77.0400")
            m2.send("online -12.0600 -77.0450")
            user()
            openMain()
            waitUntil { drivers().isNotEmpty() }
            assertEquals(setOf("m1", "m2"), driverMaps.first().keys)
            assertTrue(driverMaps.first().values.all { it.opacity == 1f })

            m3.send("online -12.0700 -77.0500")
            // m3 is waited for until its opacity reaches 1.
            waitUntil { drivers()["m3"]?.opacity == 1f }
            m1.send("move -12.0550 -77.0420")
            waitUntil { drivers()["m1"]?.position == LatLng(-12.0550, -77.0420) }
            // Two drivers moving at once: neither animation puts the other one back.
            m1.send("move -12.0560 -77.0430"); m3.send("move -12.0710 -77.0510")
            waitUntil { drivers()["m1"]?.position == LatLng(-12.0560, -77.0430) && drivers()["m3"]?.position == LatLng(-12.0710, -77.0510) }
            m2.send("offline")
            waitUntil { "m2" !in drivers() }
            // Some recorded map held m2 partly transparent, so it faded before being removed.
            assertTrue(driverMaps.any { it["m2"]?.opacity?.let { o -> o > 0f && o < 1f } == true })
            assertEquals(setOf("m1", "m3"), drivers().keys)
        } } }
    }

    @Test fun fareComesBackFromPrecioScreen() {
        user()
        val main = openMain()
        click("Buscar conductor")
        // The click starts PrecioActivity; the test opens that intent itself and hands the result
        // back to the main screen through receiveResult.
        val request = nextStartedActivity()!!
        assertEquals(PrecioActivity::class.java.name, request.component?.className)
        val precio = open<PrecioActivity>(request)
        compose.waitForText("Ingresa una tarifa para buscar conductor")
        listOf("Origen:", "Destino:", "Método de pago:", "Aceptar").forEach { assertReadable(it) }
        compose.onNodeWithText("Tarifa (S/)").performTextInput("12.50")
        click("Aceptar")
        val result = precio.result
        main.onActivity { shadowOf(it).receiveResult(request, result.resultCode, result.resultData) }
        compose.waitForText("Tarifa: S/ 12.50")
        click("Tarifa: S/ 12.50")
        val again = nextStartedActivity()!!
        // Reopening the fare screen passes the chosen fare back in; the default of true makes a
        // missing hasError extra fail.
        assertEquals("12.50", again.getStringExtra("fare"))
        assertEquals(false, again.getBooleanExtra("hasError", true))
    }

    @Test fun paymentSheetAndPassengerDialog() {
        user()
        openMain()
        click("Efectivo")
        click("Yape")
        // Choosing Yape replaces every Efectivo text and adds an icon described as Yape.
        waitUntil { compose.onAllNodesWithText("Efectivo").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Yape").assertExists()
        compose.onNodeWithContentDescription("Yape").assertExists()

        click("Pasajeros: 1"); click("3"); click("Aceptar")
        compose.waitForText("Pasajeros: 3")
        // Cancel keeps 3 even though 2 was tapped.
        click("Pasajeros: 3"); click("2"); click("Cancelar")
        compose.waitForText("Pasajeros: 3")
        assertEquals("Yape", AppStateManager(app).getMainData()["paymentMethod"])
    }

    @Test fun buscarConductorPublishesTheTrip() {
        // A location fix and its address let the origin fill itself in when the screen opens.
        ShadowFusedLocation.location = LatLng(-12.0464, -77.0428)
        ShadowDeviceGeocoder.addresses = listOf(place(-12.0464, -77.0428, "Jirón Lampa"))
        val me = user("955111222")
        val main = openMain()
        compose.waitForText("Jirón Lampa 120")
        ShadowDeviceGeocoder.addresses = listOf(place(-12.1210, -77.0300, "Avenida Larco"))
        compose.onNodeWithText("Destino").performTextInput("Parque Kennedy")
        compose.onNodeWithContentDescription("Buscar destino").performClick()
        compose.waitForText("Mueve el mapa al punto de destino")
        click("Aceptar")
        click("Tarifa: Ofrece tu tarifa")
        val fare = nextStartedActivity()!!
        // The fare screen's answer is delivered straight to MainActivity; a fare of "9" is shown
        // as "S/ 9".
        main.onActivity { shadowOf(it).receiveResult(fare, Activity.RESULT_OK, Intent().putExtra("fare", "9")) }
        compose.waitForText("Tarifa: S/ 9")
        click("Buscar conductor")

        var started: Intent? = null
        // Polled, because the next activity starts only after asynchronous work.
        waitUntil { started = nextStartedActivity(); started != null }
        assertEquals(GeolocalizacionActivity::class.java.name, started!!.component?.className)
        // Reads the stored trip by the tripId extra and checks each field against the choices
        // made, with amount and passengers stored as strings.
        val trip = JSONObject(URL("${StubServer.url}/viajes/${started!!.getStringExtra("tripId")}").readText())
        assertEquals("Jirón Lampa 120", trip.getString("origen"))
        assertEquals("Parque Kennedy", trip.getString("destino"))
        assertEquals("9", trip.getString("monto"))
        assertEquals("Efectivo", trip.getString("metodoPago"))
        assertEquals("1", trip.getString("pasajeros"))
        assertEquals(me.nombreCliente, trip.getString("nombreCliente"))
        assertEquals("955111222", trip.getString("numeroCliente"))
        assertEquals(-12.0464, trip.getDouble("origenLat"), 1e-4)
        assertEquals(-12.1210, trip.getDouble("destinoLat"), 1e-4)
    }

    @Test fun deletedAccountShowsDialogAndRestarts() {
        user("944000111")
        // The account is deleted on the server before the screen opens.
        runBlocking { RetrofitClient.service.deleteCliente("944000111") }
        // On a stalled network the screen opens at once; the check's late answer still brings the dialog.
        StubServer.stalled {
            openMain()
            compose.waitForText("Buscar conductor")
            compose.onNodeWithText("Cuenta no encontrada").assertDoesNotExist()
        }
        compose.waitForText("Cuenta no encontrada")
        // Removed from the list so tearDown does not close it again.
        scenarios.removeAt(0).close()

        user("944000222")
        openMain()
        // Reads SocketManager's private socket field by reflection; connected() returns null until
        // that socket exists and reports itself connected.
        val socket = SocketManager::class.java.getDeclaredField("socket").apply { isAccessible = true }
        val connected = { (socket.get(SocketManager) as io.socket.client.Socket?)?.takeIf { it.connected() } }
        waitUntil { connected() != null }
        // A reconnect sets the listeners up again: each event still has just one.
        val reconnected = CountDownLatch(1)
        // once registers a one-shot connect listener before the forced disconnect and reconnect.
        connected()!!.apply { once(io.socket.client.Socket.EVENT_CONNECT) { reconnected.countDown() }; disconnect(); connect() }
        waitUntil { reconnected.count == 0L }
        listOf("online_drivers_list", "driver_status_changed", "driver_location_updated", "account_deleted")
            .forEach { assertEquals(it, 1, connected()!!.listeners(it).size) }
        runBlocking { RetrofitClient.service.deleteCliente("944000222") }
        compose.waitForText("Esta cuenta ya no está en la base de datos.")
        click("Aceptar")
        waitUntil { nextStartedActivity()?.component?.className == RegistrarActivity::class.java.name }
        // Accepting the dialog also clears the whole session store.
        assertTrue(app.getSharedPreferences("user_session", Context.MODE_PRIVATE).all.isEmpty())
    }

    @Test fun noConnectionLineFollowsTheNetwork() {
        user()
        openMain()
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Exactly one NetworkAvailabilityCallback must be registered by the screen.
        val callback = connectivity.networkCallbacks.single { it is NetworkAvailabilityCallback }
        // The same Network object is reported lost and then available again.
        compose.runOnUiThread { callback.onLost(ShadowNetwork.newInstance(7)) }
        compose.waitForText("Sin conexión a internet")
        compose.runOnUiThread { callback.onAvailable(ShadowNetwork.newInstance(7)) }
        waitUntil { compose.onAllNodesWithText("Sin conexión a internet").fetchSemanticsNodes().isEmpty() }
        scenarios.removeAt(0).close()
        // Closing the activity must unregister the callback, leaving none.
        assertTrue(connectivity.networkCallbacks.isEmpty())
    }
}
