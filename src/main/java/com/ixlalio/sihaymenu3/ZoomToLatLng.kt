package com.ixlalio.sihaymenu3

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState

/**
 * Animates to the given point at zoom 17, replacing any current zoom; bearing and tilt are left as
 * they are.
 */
suspend fun zoomToLatLng(
    cameraPositionState: CameraPositionState,
    currentLatLng: LatLng
) {
    // Construcción de zoom (17f = nivel cercano)
    val cameraUpdate: CameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLatLng, 17f)

    // Animación hacia la ubicación actual (duración ~1s)
    cameraPositionState.animate(
        update = cameraUpdate,
        durationMs = 1000
    )
}
