/*
 * Reads the trip details from the launching intent, substituting defaults for missing extras, then
 * synchronously checks whether the account exists and renders GeolocalizacionScreen with those
 * values and a login-redirect flag. onStart re-reads the same extras and saves them through
 * AppStateManager, but only when a tripId is present. onDestroy clears that saved state only when
 * the activity is finishing, not when it is recreated on a configuration change.
 */
package com.ixlalio.sihaymenu3

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import com.ixlalio.sihaymenu3.ui.theme.Sihaymenu3Theme
import kotlinx.coroutines.runBlocking

class GeolocalizacionActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Obtener información de la ruta del intent
        val origin = intent.getStringExtra("origin") ?: "Ubicación actual"
        // When the extras are missing, the origin falls back to fixed coordinates.
        val originLat = intent.getDoubleExtra("originLat", -12.046374)
        val originLng = intent.getDoubleExtra("originLng", -77.042793)
        val destination = intent.getStringExtra("destination") ?: ""
        val fare = intent.getStringExtra("fare") ?: "5.00"
        val tripId = intent.getStringExtra("tripId")
        // The destination coordinates default to 0.0, so this code can't tell a missing extra from
        // a real zero.
        val destinationLat = intent.getDoubleExtra("destinationLat", 0.0)
        val destinationLng = intent.getDoubleExtra("destinationLng", 0.0)

        // Verificar si la cuenta existe
        val shouldRedirectToLogin = try {
            val stateManager = AppStateManager(this)
            // runBlocking holds the main thread until the check returns, so the flag is known
            // before setContent runs.
            val accountExists = runBlocking { stateManager.checkAccountExists() }
            !accountExists
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed check counts as "account exists", so the screen is not told to redirect.
            false
        }

        setContent {
            Sihaymenu3Theme(true) {
                GeolocalizacionScreen(
                    origin = origin,
                    originLat = originLat,
                    originLng = originLng,
                    destination = destination,
                    fare = fare,
                    tripId = tripId,
                    destinationLat = destinationLat,
                    destinationLng = destinationLng,
                    shouldRedirectToLogin = shouldRedirectToLogin
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Guardar el estado cuando la actividad pasa a primer plano
        val origin = intent.getStringExtra("origin") ?: "Ubicación actual"
        val originLat = intent.getDoubleExtra("originLat", -12.046374)
        val originLng = intent.getDoubleExtra("originLng", -77.042793)
        val destination = intent.getStringExtra("destination") ?: ""
        val fare = intent.getStringExtra("fare") ?: "5.00"
        val tripId = intent.getStringExtra("tripId")
        
        // Without a tripId nothing is saved, and the destination coordinates are never saved.
        if (tripId != null) {
            val stateManager = AppStateManager(this)
            stateManager.saveGeolocalizacionState(
                tripId = tripId,
                origin = origin,
                originLat = originLat,
                originLng = originLng,
                destination = destination,
                fare = fare
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Limpiar el estado cuando la activity se destruye completamente (solo si se está cerrando)
        if (isFinishing) {
            AppStateManager(this).clearState()
        }
    }
}
