/*
 * Turns a Location into a short street label written to the given Compose state, trying street
 * plus number, then street alone, then the feature name, all from the first geocoder match only.
 * Both SDK branches repeat the same choice, so a change to the label format must be made in both.
 */
package com.ixlalio.sihaymenu3

import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import androidx.compose.runtime.MutableState
import java.util.Locale

@SuppressLint("NewApi")
fun reverseGeocodeOrigin(
    context: Context,
    location: Location,
    originText: MutableState<String>
) {
    try {
        val geo = Geocoder(context, Locale.getDefault())

        // From API 33 the result arrives asynchronously in the listener, so the state is updated
        // later, after this function has returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geo.getFromLocation(location.latitude, location.longitude, 1) { list ->
                if (list.isNotEmpty()) {
                    val addr = list[0]
                    // ✅ Capturamos calle + número
                    val thoroughfare = addr.thoroughfare.orEmpty() // ej. "Calle 76"
                    val subThoroughfare = addr.subThoroughfare.orEmpty() // ej. "23"
                    val fallback = addr.featureName.orEmpty()

                    val formatted = when {
                        // For thoroughfare "Calle 76" and subThoroughfare "23" the label is "Calle
                        // 76 23"; with no number it is just "Calle 76".
                        thoroughfare.isNotEmpty() && subThoroughfare.isNotEmpty() ->
                            "$thoroughfare $subThoroughfare"
                        thoroughfare.isNotEmpty() -> thoroughfare
                        else -> fallback
                    }
                    originText.value = formatted
                }
            }
        } else {
            // Older devices use the blocking overload, which returns a nullable list and runs on
            // the caller's thread.
            @Suppress("DEPRECATION")
            val addresses: MutableList<Address>? = geo.getFromLocation(
                location.latitude,
                location.longitude,
                1
            )
            if (!addresses.isNullOrEmpty()) {
                val addr = addresses[0]
                val thoroughfare = addr.thoroughfare.orEmpty()
                val subThoroughfare = addr.subThoroughfare.orEmpty()
                val fallback = addr.featureName.orEmpty()

                val formatted = when {
                    thoroughfare.isNotEmpty() && subThoroughfare.isNotEmpty() ->
                        "$thoroughfare $subThoroughfare"
                    thoroughfare.isNotEmpty() -> thoroughfare
                    else -> fallback
                }
                originText.value = formatted
            }
        }
    } catch (_: Exception) {
        // Si la geocodificación falla, el texto de origen no se cambia
    }
}
