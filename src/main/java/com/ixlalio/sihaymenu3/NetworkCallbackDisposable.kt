/*
 * Ties a network callback to the lifetime of a Compose effect. Disposing unregisters the callback,
 * which must already be registered with that connectivity manager.
 */
package com.ixlalio.sihaymenu3

import android.net.ConnectivityManager
import androidx.compose.runtime.DisposableEffectResult

class NetworkCallbackDisposable(
    private val connectivityManager: ConnectivityManager,
    private val networkCallback: NetworkAvailabilityCallback
) : DisposableEffectResult {
    override fun dispose() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }
}
