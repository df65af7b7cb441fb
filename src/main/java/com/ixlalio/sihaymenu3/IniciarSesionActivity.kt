/*
 * Saves itself as the current activity and shows the sign-in screen, then clears the saved state
 * only when the activity is finishing.
 */
package com.ixlalio.sihaymenu3

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class IniciarSesionActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Guardar la actividad actual
        AppStateManager(this).saveCurrentActivity("IniciarSesionActivity")

        setContent {
            IniciarSesionScreen()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false when the activity is destroyed for a configuration change, so the
        // saved state survives rotations.
        if (isFinishing) {
            // Si la actividad está terminando, limpiar el estado
            AppStateManager(this).clearActivityState()
        }
    }
}
