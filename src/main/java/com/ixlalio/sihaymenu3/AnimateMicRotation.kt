/*
 * Spins the mic rotation linearly to 360 over 700 ms; if it already sits at 360, nothing visibly
 * turns.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

suspend fun animateMicRotation(micRotation: Animatable<Float, AnimationVector1D>) {
    micRotation.animateTo(360f, animationSpec = tween(700, easing = LinearEasing))
}
