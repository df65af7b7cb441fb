/*
 * Keeps the last known device position in the given state: one read right away, then a coroutine
 * in the receiver scope that re-reads it every 2 seconds until that scope is cancelled. Null
 * locations are skipped, so the state keeps its previous value.
 */
package com.ixlalio.sihaymenu3

import android.annotation.SuppressLint
import androidx.compose.runtime.MutableState
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@SuppressLint("MissingPermission")
fun CoroutineScope.trackCurrentLocation(
    fusedLocationClient: FusedLocationProviderClient,
    myLocation: MutableState<LatLng?>
) {
    try {
        // Primera lectura inmediata
        fusedLocationClient.lastLocation.addOnSuccessListener { location ->
            location?.let {
                myLocation.value = LatLng(it.latitude, it.longitude)
            }
        }

        // Loop continuo cada 2s en segundo plano
        launch(Dispatchers.IO) {
            // The loop waits 2 seconds before its first read, since the immediate read above
            // already covers the start.
            delay(2000)
            while (true) {
                fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                    location?.let {
                        myLocation.value = LatLng(it.latitude, it.longitude)
                    }
                }
                delay(2000)
            }
        }
    } catch (e: SecurityException) {
        // Sin permiso de ubicación: se ignora
    }
}
