/*
 * Suspends while shrinking the receiver to 0.4 over 500 ms with fast-out-slow-in easing, the same
 * scale new driver markers start at.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

/**
 * ✨ ANIMACIÓN DE SCALE DOWN (Encoger)
 */
suspend fun Animatable<Float, AnimationVector1D>.scaleDownAnimation() {
    // If another animateTo interrupts it, the call ends with a cancellation instead of returning
    // normally.
    animateTo(
        targetValue = 0.4f,
        animationSpec = tween(
            durationMillis = 500,
            easing = FastOutSlowInEasing
        )
    )
}
