/*
 * Suspends while rotating the lid from its current angle to -60 over 300 ms with fast-out-slow-in
 * easing.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

suspend fun animateLidRotation(lidRotation: Animatable<Float, AnimationVector1D>) {
    lidRotation.animateTo(-60f, animationSpec = tween(300, easing = FastOutSlowInEasing))
}
