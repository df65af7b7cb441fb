/*
 * Moves a Compose map camera to a point at the given zoom with a timed animation; it suspends, so
 * it must run in a coroutine.
 */
package com.ixlalio.sihaymenu3

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState

suspend fun animateCameraToLatLng(
    cameraPositionState: CameraPositionState,
    currentLatLng: LatLng,
    zoom: Float = 17f,
    durationMs: Int = 1000
) {
    val update = CameraUpdateFactory.newLatLngZoom(currentLatLng, zoom)
    // Returns once the animation ends, or throws cancellation if it is interrupted.
    cameraPositionState.animate(update, durationMs)
}
