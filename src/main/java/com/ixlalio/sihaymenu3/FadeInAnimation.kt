/*
 * Suspends while animating the receiver to 1 over 500 ms with fast-out-slow-in easing.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

/**
 * ✨ ANIMACIÓN DE FADE IN (Aparecer con transparencia)
 */
suspend fun Animatable<Float, AnimationVector1D>.fadeInAnimation() {
    // Starts from the current value, so an alpha created at 0 rises from 0 to 1.
    animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 500,
            easing = FastOutSlowInEasing
        )
    )
}
