/*
 * Shows PrecioScreen for a trip whose origin, destination, payment method, fare and error flag
 * arrive as intent extras, with fallback text for any absent extra. onCreate reads the extras,
 * asks checkAccountExists whether to show the missing-account red line, then sets the dark-themed
 * content. onStart reads the same extras again and passes them to savePrecioState each time the
 * activity becomes visible. onDestroy calls clearActivityState only when the activity is
 * finishing, not on a configuration-change recreate.
 */
package com.ixlalio.sihaymenu3

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import com.ixlalio.sihaymenu3.ui.theme.Sihaymenu3Theme
import kotlinx.coroutines.runBlocking

class PrecioActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // ✅ RESTAURAR DATOS DEL INTENT
        val origin = intent.getStringExtra("origin") ?: "Ubicación actual"
        val destination = intent.getStringExtra("destination") ?: "Destino"
        val paymentMethod = intent.getStringExtra("paymentMethod") ?: "Efectivo"
        // Unlike the other extras, a missing fare falls back to an empty string rather than
        // placeholder text.
        val fare = intent.getStringExtra("fare") ?: ""
        val hasError = intent.getBooleanExtra("hasError", false)

        // Verificar si tiene cuenta
        var accountMissing = false
        try {
            val stateManager = AppStateManager(this)
            // runBlocking holds the main thread until the suspend check returns, so the first
            // composition already knows the account state.
            val hasAccount = runBlocking { stateManager.checkAccountExists() }
            accountMissing = !hasAccount
        } catch (e: Exception) {
            e.printStackTrace()
        }



        setContent {
            Sihaymenu3Theme(darkTheme = true) {
                PrecioScreen(
                    origin = origin,
                    destination = destination,
                    hasError = hasError,
                    paymentMethod = paymentMethod,
                    fare = fare,
                    showAccountMissingRedLine = accountMissing
                )
            }
        }
    }


    override fun onStart() {
        super.onStart()
        // ✅ GUARDAR DATOS CUANDO LA ACTIVIDAD INICIA
        val origin = intent.getStringExtra("origin") ?: "Ubicación actual"
        val destination = intent.getStringExtra("destination") ?: "Destino"
        val paymentMethod = intent.getStringExtra("paymentMethod") ?: "Efectivo"
        val fare = intent.getStringExtra("fare") ?: ""
        val hasError = intent.getBooleanExtra("hasError", false)

        AppStateManager(this).savePrecioState(origin, destination, paymentMethod, fare, hasError)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) AppStateManager(this).clearActivityState()
    }
}
