/*
 * Suspends while growing the receiver to 1 over 500 ms with fast-out-slow-in easing, a rise of 0.6
 * from the 0.4 start used for new drivers.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

/**
 * ✨ ANIMACIÓN DE SCALE IN (Crecer desde 0.4)
 */
suspend fun Animatable<Float, AnimationVector1D>.scaleInAnimation() {
    // Same timing as fadeInAnimation, so the two finish together when launched together.
    animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 500,
            easing = FastOutSlowInEasing
        )
    )
}
