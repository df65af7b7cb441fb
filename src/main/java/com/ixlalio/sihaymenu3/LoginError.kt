/*
 * Shows a failed login as a short toast after setting the loading flag back to false: HTTP errors
 * show the server's "error" field, and any other exception shows a connection message.
 */
package com.ixlalio.sihaymenu3

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import org.json.JSONObject
import retrofit2.HttpException

internal fun handleLoginError(
    e: Exception,
    context: Context,
    isLoading: MutableState<Boolean>
) {
    isLoading.value = false
    val errorMsg = if (e is HttpException) {
        val defaultMsg = "La cuenta no existe. Revisa si escribiste bien tu correo y contraseña, o regístrate si es tu primera vez."
        try {
            // A missing body becomes "{}", so getString throws on the absent key and the default
            // account message is shown.
            val errorBody = e.response()?.errorBody()?.string() ?: "{}"
            JSONObject(errorBody).getString("error")
        } catch (ex: Exception) {
            defaultMsg
        }
    } else {
        "Error de conexión"
    }
    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
}
