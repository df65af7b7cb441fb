/*
 * Holds one driver's map position and optional details, with alpha, scale and rotation kept as
 * Compose Animatable floats.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import com.google.android.gms.maps.model.LatLng

data class DriverAnimationState(
    val driverId: String,
    val position: LatLng,
    val driverName: String? = null,
    val photoUrl: String? = null,
    val car: String? = null,
    val alpha: Animatable<Float, AnimationVector1D>,
    val scale: Animatable<Float, AnimationVector1D>,
    val rotation: Animatable<Float, AnimationVector1D>
)
