/*
 * Fades and shrinks one driver's animation, then removes that driver's entry from the shared map
 * of animation states, which is keyed by driver id.
 */
package com.ixlalio.sihaymenu3

import android.util.Log
import androidx.compose.animation.core.EaseInCubic
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Anima la salida del conductor y lo quita del mapa al terminar la animación
suspend fun CoroutineScope.animateDriverExit(
    driverId: String,
    driverAnimations: MutableState<Map<String, DriverAnimationState>>
) {
    // Returns at once if the driver has no entry, so an unknown or already removed id does
    // nothing.
    val anims = driverAnimations.value[driverId] ?: return
    val alpha = anims.alpha
    val scale = anims.scale

    // Both tweens run at the same time as children of the caller's scope: alpha reaches 0 after
    // 300 ms and scale reaches 0.5 after 500 ms.
    launch { alpha.animateTo(0f, tween(300, easing = EaseInCubic)) }
    launch { scale.animateTo(0.5f, tween(500, easing = EaseInCubic)) }

    // Waiting 500 ms, the length of the longer tween, keeps the entry in the map until both
    // animations have finished.
    delay(500)

    // Assigning a new map, instead of changing the old one in place, replaces the state value so
    // that readers of it see the change.
    driverAnimations.value = driverAnimations.value.toMutableMap().apply {
        remove(driverId)
    }

    Log.d("Geolocalizacion", "❌ Conductor $driverId animando SALIDA y removido")
}
