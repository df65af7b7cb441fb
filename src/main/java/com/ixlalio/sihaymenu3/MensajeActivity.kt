/*
 * Hosts the Compose App screen and opens the shared socket connection when the activity is
 * created. Each start saves the driver name and id from the launching intent through
 * AppStateManager. A destroy caused by finishing clears that saved state.
 */
package com.ixlalio.sihaymenu3

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent

class MensajeActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Habilitar EdgeToEdge
        enableEdgeToEdge()

        // Inicializar conexión socket
        com.ixlalio.sihaymenu3.network.SocketManager.connect()

        setContent {
            App()
        }
    }

    override fun onStart() {
        super.onStart()

        // Guardar estado de MensajeActivity
        val driverName = intent.getStringExtra("driverName") ?: "Juan Pérez"
        val driverId = intent.getStringExtra("driverId") ?: "driver_id"

        val stateManager = AppStateManager(this)
        stateManager.saveMensajeState(driverName, driverId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Limpiar estado cuando se cierre la Activity permanentemente
        if (isFinishing) {
            AppStateManager(this).clearActivityState()
        }
    }
}
