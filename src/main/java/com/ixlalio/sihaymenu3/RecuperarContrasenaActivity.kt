/*
 * Hosts RecuperarContrasenaScreen, recording its name through saveCurrentActivity on creation.
 */
package com.ixlalio.sihaymenu3

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent

class RecuperarContrasenaActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        AppStateManager(this).saveCurrentActivity("RecuperarContrasenaActivity")

        setContent {
            RecuperarContrasenaScreen()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing keeps the saved state through a configuration-change recreate and clears it
        // only when the activity really closes.
        if (isFinishing) AppStateManager(this).clearActivityState()
    }
}
