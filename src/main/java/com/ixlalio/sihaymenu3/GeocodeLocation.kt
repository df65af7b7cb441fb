/*
 * Turns a location into a short street label and writes it into a Compose state. On API 33 and up
 * the result arrives later through a listener. On older versions the blocking lookup runs on the
 * calling thread. If no address is found, the label keeps its old value. A thrown exception
 * replaces it with a fixed fallback text.
 */
package com.ixlalio.sihaymenu3

import android.content.Context
import android.location.Location
import androidx.compose.runtime.MutableState

fun geocodeLocation(context: Context, location: Location, originText: MutableState<String>) {
    try {
        val geocoder = android.location.Geocoder(context, java.util.Locale.getDefault())
        // The listener overload exists only from TIRAMISU (API 33); older devices have only the
        // deprecated synchronous call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocation(location.latitude, location.longitude, 1) { addresses ->
                if (addresses.isNotEmpty()) {
                    val address = addresses[0]
                    val thoroughfare = address.thoroughfare ?: ""
                    val subThoroughfare = address.subThoroughfare ?: ""
                    val featureName = address.featureName ?: ""

                    // Prefers street plus number: thoroughfare "Main" with subThoroughfare "12"
                    // gives "Main 12". A street alone comes next, then the feature name, which may
                    // be empty.
                    originText.value = when {
                        thoroughfare.isNotEmpty() && subThoroughfare.isNotEmpty() ->
                            "$thoroughfare $subThoroughfare"
                        thoroughfare.isNotEmpty() -> thoroughfare
                        else -> featureName
                    }
                }
            }
        } else {
            @Suppress("DEPRECATION")
            val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
            // The old API can return null, so both a null list and an empty list leave the label
            // unchanged.
            if (!addresses.isNullOrEmpty()) {
                val address = addresses[0]
                val thoroughfare = address.thoroughfare ?: ""
                val subThoroughfare = address.subThoroughfare ?: ""
                val featureName = address.featureName ?: ""

                originText.value = when {
                    thoroughfare.isNotEmpty() && subThoroughfare.isNotEmpty() ->
                        "$thoroughfare $subThoroughfare"
                    thoroughfare.isNotEmpty() -> thoroughfare
                    else -> featureName
                }
            }
        }
    } catch (e: Exception) {
        // A thrown exception, such as a geocoding I/O failure, overwrites the label with this
        // fixed text.
        originText.value = "Ubicación detectada"
    }
}
