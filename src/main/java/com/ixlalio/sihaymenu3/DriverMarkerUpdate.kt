/*
 * Keeps per-driver marker animation state, keyed by driver id, inside a Compose MutableState map.
 * A driver seen for the first time gets a new entry whose alpha, scale and rotation Animatables
 * are animated concurrently in the receiver scope. A known driver only has its position replaced.
 */
package com.ixlalio.sihaymenu3

import android.util.Log
import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableState
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * ✅ ACTUALIZA UN MARKER DE CONDUCTOR (ENTRADA)
 * Solo anima la ENTRADA (aparecer y rotar)
 */
suspend fun CoroutineScope.updateDriverMarker(
    latitude: Double,
    longitude: Double,
    driverId: String,
    driverName: String,
    driverPhotoUrl: String,
    driverCar: String,
    driverAnimations: MutableState<Map<String, DriverAnimationState>>
) {
    val newPosition = LatLng(latitude, longitude)

    // Works on a mutable copy so that assigning it back gives the state a new map value, which is
    // what notifies readers.
    val currentAnimations = driverAnimations.value.toMutableMap()
    val isNewDriver = !currentAnimations.containsKey(driverId)

    if (isNewDriver) {
        // ✅ CONDUCTOR NUEVO - ANIMAR ENTRADA
        val alpha = Animatable(0f)
        val scale = Animatable(0.4f)
        val rotation = Animatable(0f)

        val animationState = DriverAnimationState(
            driverId = driverId,
            position = newPosition,
            driverName = driverName,
            photoUrl = driverPhotoUrl,
            car = driverCar,
            alpha = alpha,
            scale = scale,
            rotation = rotation
        )

        currentAnimations[driverId] = animationState
        // The entry is published before the animations start, so readers draw the marker from its
        // starting values.
        driverAnimations.value = currentAnimations

        // ✅ ANIMAR SOLO ENTRADA
        launch {
            alpha.fadeInAnimation()
        }
        launch {
            scale.scaleInAnimation()
        }
        launch {
            rotation.rotationAnimation()
        }

        Log.d("Geolocalizacion", "✅ Conductor $driverId animando ENTRADA")
    } else {
        // ✅ CONDUCTOR EXISTENTE - ACTUALIZAR POSICIÓN
        currentAnimations[driverId]?.let { state ->
            currentAnimations[driverId] = state.copy(position = newPosition)
            driverAnimations.value = currentAnimations
        }
    }
}
