/*
 * Hosts the code screen in the app theme and records itself as the current activity on creation.
 */
package com.ixlalio.sihaymenu3

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.ixlalio.sihaymenu3.ui.theme.Sihaymenu3Theme

class CodigoActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val appStateManager = AppStateManager(this)
        appStateManager.saveCurrentActivity("CodigoActivity")

        setContent {
            Sihaymenu3Theme {
                CodigoScreen()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false when the activity is only being recreated, for example on rotation,
        // so the saved state is cleared only on a real exit.
        if (isFinishing) {
            AppStateManager(this).clearActivityState()
        }
    }
}
