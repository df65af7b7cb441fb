/*
 * Suspends while the map camera animates for one second back to north-up, keeping its current
 * target, zoom and tilt.
 */
package com.ixlalio.sihaymenu3

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.maps.android.compose.CameraPositionState

suspend fun animateToCurrentPosition(
    cameraPositionState: CameraPositionState
) {
    // Bearing is the only value changed from the current position.
    val update = CameraUpdateFactory.newCameraPosition(
        CameraPosition.builder()
            .target(cameraPositionState.position.target)
            .zoom(cameraPositionState.position.zoom)
            .tilt(cameraPositionState.position.tilt)
            .bearing(0f)
            .build()
    )
    cameraPositionState.animate(update, durationMs = 1000)
}
