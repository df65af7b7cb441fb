/*
 * Effect result that, when disposed, makes this client leave its current trip through the socket.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.ixlalio.sihaymenu3.network.SocketManager

class TripLeaveDisposable(
    private val myId: String,
    private val currentTripId: MutableState<String?>
) : DisposableEffectResult {
    override fun dispose() {
        // Reads the trip id when dispose runs and skips null or empty ids.
        currentTripId.value?.takeIf { it.isNotEmpty() }?.let { tripId ->
            SocketManager.leaveTrip(tripId, myId, "client")
        }
    }
}
