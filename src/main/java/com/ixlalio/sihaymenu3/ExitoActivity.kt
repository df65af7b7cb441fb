package com.ixlalio.sihaymenu3

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import com.ixlalio.sihaymenu3.ui.theme.Sihaymenu3Theme
import kotlinx.coroutines.runBlocking

/**
 * Screen shown after a successful flow; records itself as the current activity and decides once,
 * at creation, whether the UI should send the user back to login.
 */
class ExitoActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Guardar estado cuando se muestra la pantalla de éxito
        val stateManager = AppStateManager(this)
        stateManager.saveCurrentActivity("ExitoActivity")

        // Verificar si la cuenta existe
        val shouldRedirectToLogin = try {
            // Blocks the main thread until the account check finishes; a failure keeps the user
            // here rather than forcing login.
            val accountExists = runBlocking { stateManager.checkAccountExists() }
            !accountExists
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

        setContent {
            Sihaymenu3Theme(true) {
                ExitoScreen(shouldRedirectToLogin = shouldRedirectToLogin)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Limpiar el estado cuando la activity se destruye completamente (solo si se está cerrando)
        if (isFinishing) {
            // Only cleared when finishing, so a rotation or other recreation keeps the saved
            // activity state.
            AppStateManager(this).clearActivityState()
        }
    }
}
