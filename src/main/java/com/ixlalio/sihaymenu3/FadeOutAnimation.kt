/*
 * Counterpart of fadeInAnimation: suspends until the receiver reaches 0 over 500 ms with
 * fast-out-slow-in easing.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

/**
 * ✨ ANIMACIÓN DE FADE OUT (Desaparecer)
 */
suspend fun Animatable<Float, AnimationVector1D>.fadeOutAnimation() {
    // animateTo cancels any animation already running on the same Animatable, such as an
    // unfinished fade in.
    animateTo(
        targetValue = 0f,
        animationSpec = tween(
            durationMillis = 500,
            easing = FastOutSlowInEasing
        )
    )
}
