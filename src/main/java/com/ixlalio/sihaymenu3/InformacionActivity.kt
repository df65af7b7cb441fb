/*
 * Saves itself as the current activity, checks whether an account exists, and shows the
 * information screen with that result.
 */
package com.ixlalio.sihaymenu3

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.ixlalio.sihaymenu3.ui.theme.Sihaymenu3Theme
import kotlinx.coroutines.runBlocking

class InformacionActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Guardar la actividad actual
        val stateManager = AppStateManager(this)
        stateManager.saveCurrentActivity("InformacionActivity")

        // Verificar si hay una cuenta existente
        var noAccount = false
        try {
            // runBlocking holds the main thread until the check finishes, so the flag is known
            // before the content is set.
            val accountExists = runBlocking {
                stateManager.checkAccountExists()
            }
            if (!accountExists) {
                noAccount = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        setContent {
            Sihaymenu3Theme(true) {
                InformacionScreen(noAccount)
            }
        }
    }
}
