package com.ixlalio.sihaymenu3

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.maps.android.compose.CameraPositionState

/**
 * Turns the camera back to north while keeping its current centre, zoom and tilt, so only the
 * rotation changes.
 */
suspend fun resetBearing(cameraPositionState: CameraPositionState) {
    // Construimos una cámara con bearing 0 manteniendo el mismo centro, zoom y tilt
    val cameraUpdate: CameraUpdate = CameraUpdateFactory.newCameraPosition(
        com.google.android.gms.maps.model.CameraPosition.builder()
            .target(cameraPositionState.position.target) // mantiene centro
            .zoom(cameraPositionState.position.zoom)     // mantiene zoom
            .tilt(cameraPositionState.position.tilt)     // mantiene inclinación
            .bearing(0f)                                  // norte siempre hacia arriba
            .build()
    )
    // Animación suave de regreso al norte (~1s)
    cameraPositionState.animate(cameraUpdate, 1000)
}
