/*
 * Geocodes the typed origin, moves the map camera to the first match and then switches the screen
 * into origin-selection mode. The lookup runs on the IO dispatcher, while the camera animation and
 * toasts run in the caller's context. Exceptions from the geocoder or the animation are caught and
 * shown as a short toast instead of being thrown.
 */
package com.ixlalio.sihaymenu3

import android.content.Context
import android.location.Geocoder
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun searchOrigin(
    context: Context,
    cameraPositionState: CameraPositionState,
    originText: MutableState<String>,
    selectionMode: MutableState<String>
) {
    try {
        val geocoder = Geocoder(context, Locale.getDefault())
        val addresses = withContext(Dispatchers.IO) {
            originAddresses(geocoder, originText)
        }

        // On a null or empty result, a not-found toast is shown and the function returns without
        // moving the camera or changing the mode.
        if (addresses.isNullOrEmpty()) {
            Toast.makeText(context, "Dirección no encontrada", Toast.LENGTH_SHORT).show()

            return
        }

        val addressLocation = addresses[0]

        val position = LatLng(addressLocation.latitude, addressLocation.longitude)

        cameraPositionState.animate(
            CameraUpdateFactory.newLatLngZoom(position, 17f)
        )

        writeSelectionMode(selectionMode, "SELECTING_ORIGIN")
    } catch (e: Exception) {
        Toast.makeText(context, "Error al buscar dirección", Toast.LENGTH_SHORT).show()

    }
}
