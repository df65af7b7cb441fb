/*
 * Suspends while the camera moves over one second to zoom 18, centred on the given coordinates.
 */
package com.ixlalio.sihaymenu3

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState

// Animate map camera to origin coordinates
        suspend fun animateToOrigin(
            cameraPositionState: CameraPositionState,
            originLat: Double,
            originLng: Double
        ) {
            // Unlike animateToCurrentPosition, this leaves tilt and bearing as they are.
            val update = CameraUpdateFactory.newLatLngZoom(
                LatLng(originLat, originLng),
                18f
            )
            cameraPositionState.animate(update, durationMs = 1000)
        }
