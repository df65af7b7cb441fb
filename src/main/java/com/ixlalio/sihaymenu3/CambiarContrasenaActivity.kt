/*
 * Hosts the password-change screen. On creation it records itself as the current activity and
 * blocks until AppStateManager reports whether the account exists. It then passes the inverse to
 * the Compose screen as the expired-message flag. When the activity finishes for good, the saved
 * activity state is cleared.
 */
package com.ixlalio.sihaymenu3

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.ixlalio.sihaymenu3.ui.theme.Sihaymenu3Theme
import kotlinx.coroutines.runBlocking

class CambiarContrasenaActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val appStateManager = AppStateManager(context = this)
        appStateManager.saveCurrentActivity("CambiarContrasenaActivity")

        // Starts as true, so a check that throws leaves the expired message hidden rather than
        // shown.
        var accountExists = true
        try {
            runBlocking {
                accountExists = appStateManager.checkAccountExists()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        setContent {
            Sihaymenu3Theme(darkTheme = true) {
                CambiarContrasenaScreen(showExpiredMessage = !accountExists)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            AppStateManager(this).clearActivityState()
        }
    }
}
