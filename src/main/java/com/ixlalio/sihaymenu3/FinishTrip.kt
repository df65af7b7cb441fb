package com.ixlalio.sihaymenu3

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Función para terminar el viaje
suspend fun finishTrip(
    context: Context,
    activity: Activity?,
    currentTripId: MutableState<String?>
) {
    // Only the delete call is guarded, so a failure still clears saved state and navigates.
    try {
        // Eliminar viaje del backend
        currentTripId.value?.let { id ->
            withContext(Dispatchers.IO) {
                deleteTrip(id)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    // Incluso si falla el API call, limpiar estado y navegar
    AppStateManager(context).clearState()

    // Navegar de vuelta al mapa
    val intent = Intent(context, MainActivity::class.java).apply {
        // CLEAR_TOP drops screens above MainActivity; NEW_TASK allows starting from a non-activity
        // context.
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
    }
    context.startActivity(intent)
    // Null activity skips finishing, leaving the current screen in the back stack.
    activity?.finish()
}
