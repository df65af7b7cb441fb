/*
 * Runs two tweens in sequence: the offset goes to -100 over 400 ms, then linearly to 20 over 300
 * ms, so the call suspends about 700 ms.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

suspend fun animateMicOffsetY(micOffsetY: Animatable<Float, AnimationVector1D>) {
    micOffsetY.animateTo(-100f, animationSpec = tween(400, easing = FastOutSlowInEasing))
    micOffsetY.animateTo(20f, animationSpec = tween(300, easing = LinearEasing))
}
