/*
 * Mirrors network availability into a shared Compose boolean. Any network becoming available sets
 * it true, and any network being lost sets it false.
 */
package com.ixlalio.sihaymenu3

import android.net.ConnectivityManager
import android.net.Network
import androidx.compose.runtime.MutableState

// Callback para monitorear disponibilidad de red
class NetworkAvailabilityCallback(
    private val isNetworkAvailable: MutableState<Boolean>
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        isNetworkAvailable.value = true
    }

    override fun onLost(network: Network) {
        isNetworkAvailable.value = false
    }
}
