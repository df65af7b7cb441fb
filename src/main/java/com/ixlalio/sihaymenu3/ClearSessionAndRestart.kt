/*
 * Wipes every stored preference, then relaunches RegistrarActivity as a fresh task.
 */
package com.ixlalio.sihaymenu3

import android.content.Intent

suspend fun clearSessionAndRestart(
    prefs: android.content.SharedPreferences,
    context: android.content.Context
) {
    // Limpiar sesión
    prefs.edit().clear().apply()

    // Reiniciar desde RegistrarActivity
    val intent = Intent(context, RegistrarActivity::class.java).apply {
        // NEW_TASK permits starting from a non-activity context; CLEAR_TASK empties the existing
        // back stack.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    }
    context.startActivity(intent)
}
