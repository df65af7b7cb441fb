/*
 * Clears the loading flag and toasts why registration failed: the error field of an HTTP error's
 * JSON body, else a generic text, or a connection message for other exceptions.
 */
package com.ixlalio.sihaymenu3

import android.widget.Toast
import androidx.compose.runtime.MutableState
import retrofit2.HttpException

internal fun showRegisterError(
    e: Exception,
    context: android.content.Context,
    isLoading: MutableState<Boolean>
) {
    isLoading.value = false
    val errorMsg = when (e) {
        is HttpException -> {
            try {
                val errorBody = e.response()?.errorBody()?.string()
                // A null body becomes "{}", whose missing key makes getString throw into the
                // generic fallback.
                org.json.JSONObject(errorBody ?: "{}").getString("error")
            } catch (_: Exception) {
                "Error en el registro"
            }
        }
        else -> "Error de conexión"
    }
    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
}
