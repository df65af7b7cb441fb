/*
 * Runs sign-up, log-in, password recovery and the deleted-account path end to end under
 * Robolectric. Each test launches real activities with ActivityScenario against StubServer, which
 * is started before each test. UI steps find nodes by their visible text, type into fields by
 * label, and wait on the main looper for either a Toast or the next started activity. Outcomes are
 * checked in three places: the intents the activities start, the "user_session" preferences, and
 * direct calls to the server through RetrofitClient. Tests that need an existing account create it
 * first with logIn.
 */
package com.ixlalio.sihaymenu3

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.ixlalio.sihaymenu3.network.LoginClienteRequest
import com.ixlalio.sihaymenu3.network.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Sign-up, log-in and password recovery, through the activities against the stub server. */
@RunWith(RobolectricTestRunner::class)
class AuthFlowTest {
    /**
     * An empty rule launches no activity itself; it finds the Compose content of whatever
     * ActivityScenario started.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so each access reads the preferences as they are at that moment.
     */
    private val session get() =
        RuntimeEnvironment.getApplication().getSharedPreferences("user_session", Context.MODE_PRIVATE)

    @Before
    fun server() { StubServer.start() }

    /**
     * Clears before typing, so a second call on the same field replaces its text rather than
     * appending to it. The retried password and code steps rely on this.
     */
    private fun type(label: String, text: String) =
        compose.onNodeWithText(label).apply { performTextClearance(); performTextInput(text) }

    /**
     * Polls until an activity start is recorded; the !! holds because the wait ends only once next
     * is non-null.
     */
    private fun awaitStarted(): Intent {
        var next: Intent? = null
        compose.waitOnMainLooper { next = nextStartedActivity(); next != null }
        return next!!
    }

    /**
     * Waits until the most recent Toast has exactly this text.
     */
    private fun awaitToast(text: String) =
        compose.waitOnMainLooper { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Returns the scenario still open, so callers wrap it in use and make their checks before it
     * closes.
     */
    private fun register(email: String, phone: String) = ActivityScenario.launch<RegistrarActivity>(
        Intent(RuntimeEnvironment.getApplication(), RegistrarActivity::class.java)
    ).also {
        type("Nombre", "Luis Pardo"); type("Teléfono", phone); type("Correo electrónico", email)
        type("Contraseña", "clave123"); compose.onNodeWithText("Registrarse").performClick()
    }

    /**
     * runCatching turns an HTTP error from a refused login into a failed Result instead of a
     * thrown exception.
     */
    private fun serverLogin(email: String, password: String) =
        runCatching { runBlocking { RetrofitClient.service.loginCliente(LoginClienteRequest(email, password)) } }

    @Test
    fun newUserSignsUpAndSameEmailIsRefused() {
        // With no session, MainActivity is expected to forward to RegistrarActivity. Closing it
        // first leaves the recorded start ready for the check.
        ActivityScenario.launch(MainActivity::class.java).close()
        assertEquals(RegistrarActivity::class.java.name, nextStartedActivity()!!.component?.className)

        register("luis@example.com", "911222333").use {
            assertEquals(MainActivity::class.java.name, awaitStarted().component?.className)
        }
        // Confirms the account reached the server, not just the device session.
        val exists = runBlocking { RetrofitClient.service.checkClienteExists("911222333") }["exists"]
        assertEquals(true, exists)
        assertTrue(session.getBoolean("is_logged_in", false))
        assertEquals("luis@example.com", session.getString("user_email", null))
        assertTrue(session.getString("cliente_id", "")!!.isNotEmpty())
        // Checks that no stored preference value equals the password.
        assertTrue("clave123" !in session.all.values) // the password is not kept on the device

        // The same e-mail with a different phone must be refused: a Toast appears, the form stays,
        // and no activity starts.
        register("luis@example.com", "911222444").use {
            awaitToast("El correo ya está registrado")
            compose.onNodeWithText("Registrarse").assertExists()
            assertNull(nextStartedActivity())
            // The link is cut off at the bottom of Robolectric's default screen (320x470 dp): the form scrolls to it.
            compose.onNodeWithText("¿Ya tienes cuenta? Inicia sesión").performScrollTo().assertIsDisplayed().performClick()
            assertEquals(IniciarSesionActivity::class.java.name, awaitStarted().component?.className)
        }
    }

    @Test
    fun logInWithRightPasswordOpensMainAndWrongOneShowsError() {
        logIn("Eva Rojas", "922333444", "eva@example.com", "buena1")
        // commit() writes synchronously, so the login screen launched next starts logged out.
        session.edit().clear().commit()
        ActivityScenario.launch(IniciarSesionActivity::class.java).use {
            type("Correo electrónico", "eva@example.com"); type("Contraseña", "mala")
            compose.onNodeWithText("Ingresar").performClick()
            // A wrong password leaves the user on the login screen with only a Toast.
            awaitToast("Correo o contraseña incorrectos")
            assertNull(nextStartedActivity())

            type("Contraseña", "buena1"); compose.onNodeWithText("Ingresar").performClick()
            assertEquals(MainActivity::class.java.name, awaitStarted().component?.className)
            assertTrue(session.getBoolean("is_logged_in", false))
            assertTrue("buena1" !in session.all.values)
        }
    }

    @Test
    fun forgottenPasswordIsReplacedThroughCode() {
        logIn("Rosa Quispe", "933444555", "rosa@example.com", "vieja1")
        // use returns the block's value, here the intent for CodigoActivity, which is replayed
        // below as the next launch intent.
        val toCodigo = ActivityScenario.launch(RecuperarContrasenaActivity::class.java).use {
            type("Correo electrónico", "rosa@example.com"); compose.onNodeWithText("Enviar código").performClick()
            awaitStarted()
        }
        assertEquals("rosa@example.com", toCodigo.getStringExtra("email"))
        // The code is taken from the server's log line; group 1 holds its digits.
        val code = StubServer.awaitLog(Regex("reset code for rosa@example.com: (\\d+)")).groupValues[1]

        val toCambiar = ActivityScenario.launch<CodigoActivity>(toCodigo).use {
            // "x1" cannot match a code made only of digits, so it must be refused first.
            type("Código", "x1"); compose.onNodeWithText("Verificar").performClick()
            awaitToast("Código inválido")
            assertNull(nextStartedActivity())
            type("Código", code); compose.onNodeWithText("Verificar").performClick()
            awaitStarted()
        }
        assertEquals(code, toCambiar.getStringExtra("code"))

        val toExito = ActivityScenario.launch<CambiarContrasenaActivity>(toCambiar).use {
            type("Nueva contraseña", "nueva22"); compose.onNodeWithText("Actualizar contraseña").performClick()
            awaitStarted()
        }
        val toLogin = ActivityScenario.launch<ExitoActivity>(toExito).use {
            compose.onNodeWithText("Iniciar sesión").performClick()
            awaitStarted()
        }
        assertEquals(IniciarSesionActivity::class.java.name, toLogin.component?.className)
        // Success with the new password and failure with the old one prove the server replaced it.
        assertTrue(serverLogin("rosa@example.com", "nueva22").isSuccess)
        assertTrue(serverLogin("rosa@example.com", "vieja1").isFailure)
    }

    @Test
    fun deletedAccountGetsDialogOnCambiarAndRedirectOnExito() {
        logIn("Juan Soto", "944555666", "juan@example.com", "clave9")
        // Deletes the account on the server directly by phone, while the device session still says
        // logged in.
        runBlocking { RetrofitClient.service.deleteCliente("944555666") }

        // ExitoActivity is expected to send a user whose account is missing straight to login,
        // without a dialog.
        ActivityScenario.launch(ExitoActivity::class.java).use {
            assertEquals(IniciarSesionActivity::class.java.name, awaitStarted().component?.className)
        }
        ActivityScenario.launch(CambiarContrasenaActivity::class.java).use {
            compose.waitForText("Cuenta No Encontrada")
            compose.onNodeWithText("Aceptar").performClick()
            // Aceptar must both empty the session and send the user to sign-up.
            assertEquals(RegistrarActivity::class.java.name, awaitStarted().component?.className)
            assertTrue(session.all.isEmpty())
        }
    }
}
