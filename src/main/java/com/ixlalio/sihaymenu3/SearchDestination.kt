/*
 * Geocodes the destination text off the main thread, moves the map camera to the first match at
 * zoom 17 and switches the selection mode to destination picking. A lookup that throws or finds
 * nothing shows a short toast and leaves the selection mode as it was.
 */
package com.ixlalio.sihaymenu3

import android.content.Context
import android.location.Geocoder
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun searchDestination(
    context: Context,
    cameraPositionState: CameraPositionState,
    destinationText: MutableState<String>,
    selectionMode: MutableState<String>
) {
    try {
        val geocoder = Geocoder(context, Locale.getDefault())
        // La geocodificación bloquea, se hace fuera del hilo principal
        val addresses = withContext(Dispatchers.IO) {
            destinationAddresses(geocoder, destinationText)
        }
        // Both null and an empty list count as not found; returning here keeps the camera and mode
        // untouched.
        if (addresses.isNullOrEmpty()) {
            Toast.makeText(context, "Dirección no encontrada", Toast.LENGTH_SHORT).show()
            return
        }

        val address = addresses[0]
        val latLng = LatLng(address.latitude, address.longitude)
        val cameraUpdate: CameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 17f)
        cameraPositionState.animate(cameraUpdate)
        // Set only after the animate call returns.
        selectionMode.value = "SELECTING_DESTINATION"

    } catch (e: Exception) {
        Toast.makeText(context, "Error al buscar dirección", Toast.LENGTH_SHORT).show()
    }
}
