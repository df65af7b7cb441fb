/*
 * Suspends while turning the receiver to 360 over 500 ms at constant speed, which is one full turn
 * from the 0 start used for new drivers.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * ✨ ANIMACIÓN DE ROTACIÓN (360 grados)
 */
suspend fun Animatable<Float, AnimationVector1D>.rotationAnimation() {
    // The target is absolute, so calling again on a value already at 360 does not turn it further.
    animateTo(
        targetValue = 360f,
        animationSpec = tween(
            durationMillis = 500,
            easing = LinearEasing
        )
    )
}
