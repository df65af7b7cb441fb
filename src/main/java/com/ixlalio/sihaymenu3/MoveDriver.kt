package com.ixlalio.sihaymenu3

import com.google.android.gms.maps.model.LatLng

/**
 * Mueve un mototaxista a una nueva ubicación con animación suave.
 *
 * Simulación de movimiento:
 * - Interpolación lineal de LatLng desde posición actual a posición destino
 * - Dura 0.32 segundos (20 frames @ 16ms)
 * - Crea efecto de movimiento suave y natural
 */
suspend fun moveDriver(
    driverId: String,
    latitude: Double,
    longitude: Double,
    driversWithAnimation: androidx.compose.runtime.MutableState<Map<String, DriverWithAnimation>>
) {
    // Only drivers already on the map are moved; updates for unknown ids are dropped rather than
    // added.
    val currentDriver = driversWithAnimation.value[driverId]

    if (currentDriver == null) {
        android.util.Log.d("MainActivity", "⚠️  Driver $driverId no encontrado para actualizar ubicación")
        return
    }

    android.util.Log.d("MainActivity", "📍 MOVIENDO mototaxista $driverId a ($latitude, $longitude)")

    val fromPos = currentDriver.position
    val toPos = LatLng(latitude, longitude)

    // Animar movimiento: 20 frames a ~16ms = 320ms (0.32 segundos)
    kotlinx.coroutines.delay(16)
    for (frame in 0 until 20) {
        // Frame 0 gives 0.05 and frame 19 gives exactly 1.0, so the final position equals the
        // target.
        val progress = (frame + 1) / 20f  // Interpolación lineal (sin ease-out)
        val animLat = fromPos.latitude + (toPos.latitude - fromPos.latitude) * progress
        val animLng = fromPos.longitude + (toPos.longitude - fromPos.longitude) * progress

        // Each frame copies the driver from the map as it is now, so other drivers' moves, additions
        // and removals made during the animation are kept, and a driver removed meanwhile stays out.
        driversWithAnimation.value[driverId]?.copy(
            position = LatLng(animLat, animLng)
        )?.let { driversWithAnimation.value += driverId to it }
        if (frame < 19) kotlinx.coroutines.delay(16)
    }
}
