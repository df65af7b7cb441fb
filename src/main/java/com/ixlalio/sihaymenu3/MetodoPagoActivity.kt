/*
 * Records itself as the current activity, checks synchronously whether the account still exists
 * and renders MetodoPagoScreen with that result; the saved state is cleared only when the activity
 * is finishing, not on configuration-change destroys.
 */
package com.ixlalio.sihaymenu3

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.ixlalio.sihaymenu3.ui.theme.Sihaymenu3Theme
import kotlinx.coroutines.runBlocking

class MetodoPagoActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        
        // Guardar estado actual
        val appStateManager = AppStateManager(this)
        appStateManager.saveCurrentActivity("MetodoPagoActivity")

        // VALIDACIÓN EXTRA: Si la cuenta fue borrada mientras estaba por pagar
        var accountWasDeleted = false
        try {
            // runBlocking holds the main thread until the check returns; an exception leaves
            // accountWasDeleted false, so the screen is told the account exists.
            val accountExists = runBlocking { appStateManager.checkAccountExists() }
            if (!accountExists) accountWasDeleted = true
        } catch (e: Exception) { e.printStackTrace() }

        setContent {
            Sihaymenu3Theme(darkTheme = true) {
                MetodoPagoScreen(accountWasDeleted = accountWasDeleted)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) AppStateManager(this).clearActivityState()
    }
}
