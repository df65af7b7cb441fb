/*
 * Routes the app by session state. It first clears saved app state, then sends users without the
 * is_logged_in flag to RegistrarActivity; otherwise it shows MainScreen. The account check runs in
 * a coroutine while the UI is already drawn. Its result reaches MainScreen through a Compose
 * state, which recomposes the screen when it becomes true.
 */
package com.ixlalio.sihaymenu3

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.MapsInitializer
import com.ixlalio.sihaymenu3.ui.theme.Sihaymenu3Theme
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        
        val context = this
        val appStateManager = AppStateManager(context)
        
        // LIMPIAR ESTADO AL INICIAR LA APP
        appStateManager.clearState()
        
        // Verificar si el usuario está logueado
        val prefs = context.getSharedPreferences("user_session", Context.MODE_PRIVATE)
        // Defaults to false, so a fresh install with no stored preferences goes to registration.
        val isLoggedIn = prefs.getBoolean("is_logged_in", false)

        if (!isLoggedIn) {
            val intent = android.content.Intent(context, RegistrarActivity::class.java).apply {
                flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(intent)
            // finish and return stop onCreate before setContent, so this activity never draws its
            // own UI.
            finish()
            return
        }
        
        // Verificar si la cuenta existe en la BD (sin bloquear el hilo principal: el aviso llega cuando responde)
        val showAccountWarning = mutableStateOf(false)
        lifecycleScope.launch {
            try {
                // If the check throws, the exception is only logged and the warning stays false.
                val accountExists = appStateManager.checkAccountExists()
                if (!accountExists) {
                    android.util.Log.e("AccountCheck", "⚠️ CUENTA NO ENCONTRADA EN onCreate para: ${appStateManager.getUserPhone()}")
                    showAccountWarning.value = true
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                android.util.Log.e("AccountCheck", "❌ Excepción en verificación de cuenta: ${ex.message}")
            }
        }
        
        // The empty callback ignores which renderer was actually chosen.
        MapsInitializer.initialize(
            context,
            MapsInitializer.Renderer.LATEST,
        ) { }

        setContent {
            Sihaymenu3Theme(true) {
                MainScreen(showAccountWarning.value)
            }
        }
    }
}
