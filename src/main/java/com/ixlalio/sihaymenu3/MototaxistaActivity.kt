/*
 * Reads ride details from the launching intent and passes them to a Compose screen under the app
 * theme. Any missing extra falls back to a fixed default. onCreate builds the UI. onStart rereads
 * the same extras and stores them through AppStateManager, but only when viajeId is non-empty.
 * onDestroy clears that stored state only when the activity is finishing, so recreation after a
 * configuration change keeps it.
 */
package com.ixlalio.sihaymenu3

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.ixlalio.sihaymenu3.ui.theme.Sihaymenu3Theme

class MototaxistaActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // The elvis fallbacks mean the screen never gets a null string. Each absent string extra
        // becomes its placeholder text, and absent origin doubles become the given coordinates.
        val origin = intent.getStringExtra("origin") ?: "Tu Ubicación"
        val originLat = intent.getDoubleExtra("originLat", -12.046374)
        val originLng = intent.getDoubleExtra("originLng", -77.042793)
        val destination = intent.getStringExtra("destination") ?: "Plaza Norte"
        val fare = intent.getStringExtra("fare") ?: "8.50"
        val driverName = intent.getStringExtra("driverName") ?: "Juan Pérez"
        val driverId = intent.getStringExtra("driverId") ?: "driver_id"
        val carModel = intent.getStringExtra("carModel") ?: "Mototaxi Torito"
        val viajeId = intent.getStringExtra("viajeId") ?: ""
        // Unlike the origin, an absent destination coordinate defaults to 0.0.
        val destinationLat = intent.getDoubleExtra("destinationLat", 0.0)
        val destinationLng = intent.getDoubleExtra("destinationLng", 0.0)

        setContent {
            Sihaymenu3Theme(true) {
                MototaxistaScreen(
                    origin = origin,
                    originLatitude = originLat,
                    originLongitude = originLng,
                    destination = destination,
                    fare = fare,
                    driverName = driverName,
                    driverId = driverId,
                    carModel = carModel,
                    viajeId = viajeId,
                    destinationLatitude = destinationLat,
                    destinationLongitude = destinationLng
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // These keys and defaults must stay identical to onCreate's so the saved state matches
        // what the screen shows.
        val origin = intent.getStringExtra("origin") ?: "Tu Ubicación"
        val originLat = intent.getDoubleExtra("originLat", -12.046374)
        val originLng = intent.getDoubleExtra("originLng", -77.042793)
        val destination = intent.getStringExtra("destination") ?: "Plaza Norte"
        val fare = intent.getStringExtra("fare") ?: "8.50"
        val driverName = intent.getStringExtra("driverName") ?: "Juan Pérez"
        val driverId = intent.getStringExtra("driverId") ?: "driver_id"
        val carModel = intent.getStringExtra("carModel") ?: "Mototaxi Torito"
        val viajeId = intent.getStringExtra("viajeId") ?: ""
        val destinationLat = intent.getDoubleExtra("destinationLat", 0.0)
        val destinationLng = intent.getDoubleExtra("destinationLng", 0.0)

        // The default for viajeId is an empty string, so saving is skipped when the intent has no
        // viajeId extra.
        if (viajeId.isNotEmpty()) {
            // onStart runs again each time the activity returns to the foreground, so a new
            // manager is built and the save repeats on every start.
            val stateManager = AppStateManager(this)
            stateManager.saveMototaxistaState(
                origin = origin,
                originLat = originLat,
                originLng = originLng,
                destination = destination,
                fare = fare,
                driverName = driverName,
                driverId = driverId,
                carModel = carModel,
                viajeId = viajeId,
                destinationLat = destinationLat,
                destinationLng = destinationLng
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false when the system destroys the activity only to recreate it, such as
        // on rotation. That case keeps the saved state, and it is cleared only when the activity
        // is actually closing.
        if (isFinishing) {
            AppStateManager(this).clearState()
        }
    }
}
