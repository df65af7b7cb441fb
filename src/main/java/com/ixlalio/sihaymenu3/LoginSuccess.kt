/*
 * Completes a login: stores the returned user and token in the user_session preferences, clears
 * saved activity state, and restarts MainActivity as a new task. Without a user it only shows an
 * error toast.
 */
package com.ixlalio.sihaymenu3

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.ixlalio.sihaymenu3.network.LoginClienteResponse

internal fun handleLoginSuccess(
    response: LoginClienteResponse,
    context: Context,
    passwordText: MutableState<String>
) {
    val user = response.user
    if (user != null) {
        // The is_logged_in flag written here is what MainActivity checks to skip registration;
        // apply writes in the background.
        val prefs = context.getSharedPreferences("user_session", Context.MODE_PRIVATE)
        prefs.edit()
            .putBoolean("is_logged_in", true)
            .putString("cliente_id", user.id)
            .putString("user_name", user.nombreCliente)
            .putString("user_email", user.correoElectronico)
            .putString("user_phone", user.numeroCliente)
            .putString("auth_token", response.token)
            .apply()

        // LIMPIAR ESTADO DE ACTIVIDADES AL INICIAR SESIÓN
        AppStateManager(context).clearActivityState()

        val intent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK lets this start from a non-Activity context, and CLEAR_TASK removes the
            // login screens from the back stack.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        context.startActivity(intent)
    } else {
        Toast.makeText(context, "Error: Datos de usuario no recibidos", Toast.LENGTH_SHORT).show()
    }
}
