/*
 * Asks the backend to delete the customer by phone, then, on the main thread, either restarts with
 * a cleared session or, on any exception, shows an error and resets the deleting flag.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.runtime.MutableState
import com.ixlalio.sihaymenu3.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteAccount(
    userPhone: String,
    prefs: android.content.SharedPreferences,
    context: android.content.Context,
    isDeleting: MutableState<Boolean>
) {
    try {
        // Eliminar cuenta en el backend
        RetrofitClient.service.deleteCliente(userPhone)
        
        // Reached only if the backend call returned without throwing.
        withContext(Dispatchers.Main) {
            // Limpiar sesión local y reiniciar desde RegistrarActivity
            clearSessionAndRestart(prefs, context)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        withContext(Dispatchers.Main) {
            deleteAccountError(context, isDeleting)
        }
    }
}
