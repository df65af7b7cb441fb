/*
 * Activity that records its name with AppStateManager, blocks on an account check before
 * composing, and then shows MenuScreen in the dark theme, passing whether no account exists.
 */
package com.ixlalio.sihaymenu3

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.ixlalio.sihaymenu3.ui.theme.Sihaymenu3Theme
import kotlinx.coroutines.runBlocking

class MenuActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val stateManager = AppStateManager(this)
        stateManager.saveCurrentActivity("MenuActivity")

        // On failure, behave as if the account exists
        val accountExists = try {
            // runBlocking stalls the main thread until the check returns, so content is set only
            // after the answer is known.
            runBlocking {
                stateManager.checkAccountExists()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }

        setContent {
            Sihaymenu3Theme(darkTheme = true) {
                MenuScreen(!accountExists)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skips clearing on configuration changes, when the activity is recreated rather than
        // finished.
        if (isFinishing) {
            AppStateManager(this).clearActivityState()
        }
    }
}
