/*
 * Records this screen as the current activity and checks whether the account still exists, then
 * shows RutasScreen with that result; the saved state is cleared only when the activity finishes.
 */
package com.ixlalio.sihaymenu3

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.ixlalio.sihaymenu3.ui.theme.Sihaymenu3Theme
import kotlinx.coroutines.runBlocking

class RutasActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val appStateManager = AppStateManager(this)
        appStateManager.saveCurrentActivity("RutasActivity")
        var accountDeleted = false
        try {
            // runBlocking makes onCreate wait, so accountDeleted is settled before setContent
            // reads it; on an exception it stays false.
            val accountExists = runBlocking {
                appStateManager.checkAccountExists()
            }
            if (!accountExists) accountDeleted = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setContent {
            Sihaymenu3Theme(true) {
                RutasScreen(accountDeleted = accountDeleted)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false during configuration changes, so the state survives rotation.
        if (isFinishing) {
            AppStateManager(this).clearActivityState()
        }
    }
}
