/*
 * Drives the trip flow end to end against the stub server and FakeDriver processes. searchDriver
 * logs in a fresh user and runs startTrip, and the intent it starts opens GeolocalizacionActivity,
 * where drivers then send offers. The tests check the shown texts, the socket events each driver
 * logs, the trip as the stub stores it, and which activity starts next. Drivers are closed through
 * use, which ends their processes after each test.
 */
package com.ixlalio.sihaymenu3

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.maps.model.LatLng
import com.ixlalio.sihaymenu3.network.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen, so the offers fit
class TripScreensTest {
    @get:Rule val rule = createEmptyComposeRule()

    companion object { var users = 0 }

    /** Logs a new user in and presses "Buscar conductor" as MainScreen does (from an activity); returns the waiting screen's intent. */
    private fun searchDriver(destination: String = "Plaza Norte", destinationLatLng: LatLng? = LatLng(-12.0, -77.06), fare: String = "7.50"): Intent {
        users++
        logIn(phone = "98765432$users", email = "viaje$users@example.com")
        // startTrip takes MutableState holders, so each plain value is wrapped.
        val s = { v: String -> mutableStateOf(v) }
        runBlocking {
            // A bare Activity set up by Robolectric is the caller, and the pickup at
            // LatLng(-12.05, -77.04) sits next to where the tests put drivers online, such as
            // -12.051 -77.041.
            startTrip(Robolectric.buildActivity(Activity::class.java).setup().get(), s("Av. Arequipa 100"), s(destination), s(fare), s("Efectivo"),
                s("1"), mutableStateOf(LatLng(-12.05, -77.04)), mutableStateOf(destinationLatLng))
        }
        return nextStartedActivity()!!
    }

    private fun awaitStarted(): Intent {
        var next: Intent? = null
        // nextStartedActivity takes the intent off Robolectric's queue, so the first one found is
        // kept rather than polled again and lost.
        rule.waitUntil(10000) { next = next ?: nextStartedActivity(); next != null }
        return next!!
    }

    /**
     * True only when the stub answers 404; a trip still found gives false, and errors other than
     * HttpException propagate.
     */
    private fun tripGone(id: String) = try {
        runBlocking { RetrofitClient.service.getViaje(id) }; false
    } catch (e: HttpException) { e.code() == 404 }

    @Test fun waitingScreenShowsRequestViewersAndNearbyDrivers() = FakeDriver("d1", "Carlos Ruiz").use { d ->
        d.send("online -12.051 -77.041")
        ActivityScenario.launch<GeolocalizacionActivity>(searchDriver()).use {
            listOf("Av. Arequipa 100", "Plaza Norte", "S/ 7.50", "Buscando conductor", "1 conductores viendo tu solicitud",
                "Mototaxis cerca: Carlos Ruiz").forEach { rule.waitForText(it) }
        }
    }

    @Test fun tripWithoutDestinationGetsItsId() {
        // An empty destination with no coordinates must still create a trip that the stub holds as
        // pending.
        val tripId = searchDriver("", null).getStringExtra("tripId")!!
        assertEquals("pendiente", runBlocking { RetrofitClient.service.getViaje(tripId) }.estado)
    }

    @Test fun offersAreRejectedAndAccepted() = FakeDriver("d1", "Carlos Ruiz").use { d1 ->
        FakeDriver("d2", "Luis Paz", "Honda Cargo").use { d2 ->
            d1.send("online -12.051 -77.041"); d2.send("online -12.052 -77.042")
            val intent = searchDriver()
            val tripId = intent.getStringExtra("tripId")!!
            ActivityScenario.launch<GeolocalizacionActivity>(intent).use {
                // Both drivers went online near the pickup, so both count as viewers before any
                // offer is sent.
                rule.waitForText("2 conductores viendo")
                d1.send("offer 8.00"); d2.send("offer 9.50 4 min")
                rule.waitForText("S/ 9.50 · 4 min")
                rule.onNodeWithText("Carlos Ruiz").assertExists(); rule.onNodeWithText("Honda Cargo").assertExists()
                // The first Rechazar belongs to d1's offer, which the reject_offer event naming d1
                // confirms.
                rule.onAllNodesWithText("Rechazar")[0].performClick()
                d1.awaitLine(Regex("^event reject_offer .*\"driverId\":\"d1\""))
                rule.onNodeWithText("S/ 8.00 · 5 min").assertDoesNotExist()
                // A fresh offer from the rejected driver is shown again, and d2's offer now comes
                // before it, so the first Aceptar picks d2.
                d1.send("offer 7.00")
                rule.waitForText("S/ 7.00")
                rule.onAllNodesWithText("Aceptar")[0].performClick()
                val next = awaitStarted()
                d2.awaitLine(Regex("^event accept_offer .*\"driverId\":\"d2\""))
                val viaje = runBlocking { RetrofitClient.service.getViaje(tripId) }
                // The stub's trip record must now name d2 and its fare, and the intent for
                // MototaxistaActivity carries the same driver, car, fare and trip id.
                assertEquals(listOf("aceptado", "Luis Paz", "9.50"), listOf(viaje.estado, viaje.nombreMototaxista, viaje.monto))
                assertEquals(MototaxistaActivity::class.java.name, next.component?.className)
                assertEquals(listOf("Luis Paz", "Honda Cargo", "9.50", tripId),
                    listOf("driverName", "carModel", "fare", "viajeId").map { next.getStringExtra(it) })
                ActivityScenario.launch<MototaxistaActivity>(next).use { rule.waitForText("Honda Cargo") }
            }
        }
    }

    @Test fun refusedAcceptTellsUserAndKeepsOffer() = FakeDriver("d1", "Carlos Ruiz").use { d ->
        d.send("online -12.051 -77.041")
        val intent = searchDriver()
        ActivityScenario.launch<GeolocalizacionActivity>(intent).use {
            rule.waitForText("1 conductores viendo")
            d.send("offer 8.00")
            rule.waitForText("S/ 8.00")
            runBlocking { RetrofitClient.service.deleteViaje(intent.getStringExtra("tripId")!!) } // the trip is gone meanwhile
            // Accepting a deleted trip fails on the stub, so the screen must show a toast and
            // start nothing, leaving the offer's Rechazar button usable.
            rule.onNodeWithText("Aceptar").performClick()
            rule.waitOnMainLooper { ShadowToast.getTextOfLatestToast() == "No se pudo aceptar la oferta" }
            assertNull(nextStartedActivity())
            rule.onNodeWithText("Rechazar").performClick()
            d.awaitLine(Regex("^event reject_offer"))
            // The driver gets its socket events in order: no accept went out before the reject.
            assertTrue(runCatching { d.awaitLine(Regex("^event accept_offer"), 100) }.isFailure)
        }
    }

    @Test fun cancelDeletesTripAndReturnsToMain() {
        val intent = searchDriver()
        ActivityScenario.launch<GeolocalizacionActivity>(intent).use {
            rule.waitForText("Buscando conductor")
            rule.onNodeWithText("Cancelar").performClick()
            assertEquals(MainActivity::class.java.name, awaitStarted().component?.className)
            assertTrue(tripGone(intent.getStringExtra("tripId")!!))
        }
    }

    @Test fun tripScreenOpensChatAndFinishes() {
        val tripId = searchDriver().getStringExtra("tripId")!!
        // The trip screen is opened directly with the extras the accept path puts on its intent,
        // and with a real trip id so that Terminar viaje has a trip to delete.
        val intent = Intent(ApplicationProvider.getApplicationContext(), MototaxistaActivity::class.java)
            .putExtra("driverName", "Luis Paz").putExtra("driverId", "d2").putExtra("carModel", "Honda Cargo")
            .putExtra("fare", "9.50").putExtra("viajeId", tripId)
        ActivityScenario.launch<MototaxistaActivity>(intent).use {
            rule.waitForText("S/ 9.50")
            rule.onNodeWithText("Mensaje").performClick()
            val chat = awaitStarted()
            assertEquals(listOf(MensajeActivity::class.java.name, "Luis Paz", "d2"),
                listOf(chat.component?.className, chat.getStringExtra("driverName"), chat.getStringExtra("driverId")))
            rule.onNodeWithText("Terminar viaje").performClick()
            assertEquals(MainActivity::class.java.name, awaitStarted().component?.className)
            assertTrue(tripGone(tripId))
        }
    }

    @Test fun failedTripCreationStillOpensWaitingScreen() {
        val intent = searchDriver(fare = "") // the server refuses a trip without amount
        // A refused creation leaves tripId as an empty string rather than missing, and the waiting
        // screen still opens with zero viewers.
        assertEquals("", intent.getStringExtra("tripId"))
        ActivityScenario.launch<GeolocalizacionActivity>(intent).use {
            rule.waitForText("No se encontró tu solicitud de viaje")
            rule.onNodeWithText("0 conductores viendo tu solicitud").assertExists()
        }
    }

    @Test fun deletedAccountIsSentToLogin() {
        val intent = searchDriver()
        // The stub's client is deleted by the phone that logIn used, which still matches because
        // users has not changed since searchDriver.
        runBlocking { RetrofitClient.service.deleteCliente("98765432$users") }
        ActivityScenario.launch<GeolocalizacionActivity>(intent).use {
            // With its account gone, the waiting screen must send the user to
            // IniciarSesionActivity.
            assertEquals(IniciarSesionActivity::class.java.name, awaitStarted().component?.className)
        }
    }
}
