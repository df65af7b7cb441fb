/*
 * Shrinks the mic scale to 0 over 300 ms, suspending until the tween completes.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun animateMicScale(micScale: Animatable<Float, AnimationVector1D>) {
    micScale.animateTo(0f, animationSpec = tween(300))
}
