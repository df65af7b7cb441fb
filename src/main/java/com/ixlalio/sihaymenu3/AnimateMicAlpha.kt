/*
 * Fades the mic alpha to 0 over 300 ms and returns only once the fade finishes.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun animateMicAlpha(micAlpha: Animatable<Float, AnimationVector1D>) {
    micAlpha.animateTo(0f, animationSpec = tween(300))
}
