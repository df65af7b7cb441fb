// Stand-in for tests and the start run, not part of the app: with no map renderer under Robolectric,
// maps-compose's animate/move would wait for a map that never comes; here they move the state at once.
package com.ixlalio.sihaymenu3.stubs

import com.google.android.gms.maps.CameraUpdate
import com.google.maps.android.compose.CameraPositionState
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(CameraPositionState::class)
class ShadowCameraPositionState {
    @RealObject
    private lateinit var real: CameraPositionState

    @Implementation
    fun move(update: CameraUpdate) {
        real.position = ShadowCameraUpdateFactory.apply(update, real.position)
    }

    @Implementation
    suspend fun animate(update: CameraUpdate, durationMs: Int) = move(update)
}
