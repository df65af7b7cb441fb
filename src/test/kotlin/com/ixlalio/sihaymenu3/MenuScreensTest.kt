/*
 * Checks MenuActivity and the screens it opens against the stub server. Tests read the session
 * straight from the user_session preferences and identify the next started activity by its class
 * name. saveRoute() stores a main-screen state that the payment and routes screens read back. Each
 * scenario runs inside use so it closes before the next one opens. Tests that need the server and
 * the app to disagree delete the account through the service directly.
 */
package com.ixlalio.sihaymenu3

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.ixlalio.sihaymenu3.network.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The menu and its screens, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class MenuScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Getters, so each access looks up the application and the preferences again.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val session get() = app.getSharedPreferences("user_session", Context.MODE_PRIVATE)
    /**
     * Class name of the next started activity, or null when there is none.
     */
    private fun started() = nextStartedActivity()?.component?.className
    /**
     * Asks the server directly whether a phone is registered, reading "exists" from the response
     * map.
     */
    private fun exists(phone: String) = runBlocking { RetrofitClient.service.checkClienteExists(phone)["exists"] }
    /**
     * Origin, destination, fare "8.50", Yape and 2 passengers; the routes test expects these
     * values back in that order.
     */
    private fun saveRoute() = AppStateManager(app).saveMainState("Av. Arequipa 100", "Plaza San Martín", "8.50", "Yape", "2")

    @Test
    fun menuShowsUserAndOpensItsScreens() {
        logIn("Ana Torres", "987654321", "ana@example.com")
        ActivityScenario.launch(MenuActivity::class.java).use {
            compose.waitForText("Ana Torres")
            compose.onNodeWithText("ana@example.com").assertExists()
            compose.onNodeWithText("987654321").assertExists()
            // Each item must start its own screen.
            for ((item, screen) in listOf("Métodos de pago" to MetodoPagoActivity::class, "Mis rutas" to RutasActivity::class, "Información" to InformacionActivity::class)) {
                compose.onNodeWithText(item).performClick()
                assertEquals(screen.java.name, started())
            }
        }
        ActivityScenario.launch(InformacionActivity::class.java).use { compose.waitForText("Versión 1.0") }
    }

    @Test
    fun paymentMethodsMarkTheOneChosenOnMain() {
        logIn("Luis Rojas", "911111111", "luis@example.com")
        saveRoute()
        ActivityScenario.launch(MetodoPagoActivity::class.java).use {
            compose.waitForText("Efectivo")
            compose.onNodeWithText("Plin").assertExists()
            // Compares rows by vertical centre: the Seleccionado mark must sit within 1 px of the
            // Yape row, the method saved by saveRoute.
            val row = { text: String -> compose.onNodeWithText(text, substring = true).fetchSemanticsNode().boundsInRoot.center.y }
            assertEquals(row("Yape"), row("Seleccionado"), 1f)
        }
    }

    @Test
    fun routesShowTheMainRouteOrNone() {
        logIn("Eva Paz", "922222222", "eva@example.com")
        saveRoute()
        ActivityScenario.launch(RutasActivity::class.java).use {
            compose.waitForText("Av. Arequipa 100 → Plaza San Martín")
            listOf("Tarifa: S/ 8.50", "Pago: Yape", "Pasajeros: 2").forEach { compose.onNodeWithText(it).assertExists() }
        }
        // With the state cleared, the screen shows its empty message.
        AppStateManager(app).clearState()
        ActivityScenario.launch(RutasActivity::class.java).use { compose.waitForText("No hay ruta configurada") }
    }

    @Test
    fun deleteAccountRemovesItOrToastsOnFailure() {
        logIn("Rosa Díaz", "933333333", "rosa@example.com")
        ActivityScenario.launch(MenuActivity::class.java).use {
            compose.waitForText("Rosa Díaz")
            compose.onNodeWithText("Eliminar cuenta").performClick()
            compose.onNodeWithText("Eliminar").performClick()
            // Waits with the main looper running until the session is wiped.
            compose.waitOnMainLooper { session.all.isEmpty() }
            // The server must no longer know the phone.
            assertEquals(false, exists("933333333"))
            assertEquals(RegistrarActivity::class.java.name, started())
        }
        // The server no longer knows the phone once the menu is open: its 404 leaves the menu as it was.
        logIn("Rosa Díaz", "944444444", "rosa2@example.com")
        ActivityScenario.launch(MenuActivity::class.java).use {
            compose.waitForText("Rosa Díaz")
            runBlocking { RetrofitClient.service.deleteCliente("944444444") }
            compose.onNodeWithText("Eliminar cuenta").performClick()
            compose.onNodeWithText("Eliminar").performClick()
            compose.waitOnMainLooper { ShadowToast.getTextOfLatestToast() == "Error al eliminar cuenta" }
            compose.onNodeWithText("Rosa Díaz").assertExists()
            // The failed delete leaves the stored phone as it was.
            assertEquals("944444444", session.getString("user_phone", null))
            // No activity was started.
            assertNull(started())
        }
    }

    @Test
    fun logOutOpensLoginThenMainSendsToRegistration() {
        logIn("Juan Soto", "955555555", "juan@example.com")
        ActivityScenario.launch(MenuActivity::class.java).use {
            compose.waitForText("Juan Soto")
            compose.onNodeWithText("Cerrar sesión").performClick()
            // Asserted right after the click with no wait, so logging out must clear the session
            // immediately.
            assertTrue(session.all.isEmpty())
            assertEquals(IniciarSesionActivity::class.java.name, started())
        }
        // Launched and closed at once; with no session, MainActivity sends the user to
        // registration.
        ActivityScenario.launch(MainActivity::class.java).close()
        assertEquals(RegistrarActivity::class.java.name, started())
    }

    @Test
    fun deletedAccountDialogRestartsAtRegistration() {
        logIn("Pia Luna", "966666666", "pia@example.com")
        runBlocking { RetrofitClient.service.deleteCliente("966666666") }
        // Each of the three screens must show the dialog by itself when the account is gone.
        for (screen in listOf(MetodoPagoActivity::class, RutasActivity::class, InformacionActivity::class)) {
            ActivityScenario.launch(screen.java).use { compose.waitForText("Cuenta no encontrada") }
        }
        ActivityScenario.launch(MenuActivity::class.java).use {
            compose.waitForText("Cuenta no encontrada")
            compose.onNodeWithText("Aceptar").performClick()
            compose.waitForIdle()
            // Accepting clears the session and then starts registration.
            assertTrue(session.all.isEmpty())
            assertEquals(RegistrarActivity::class.java.name, started())
        }
    }
}
