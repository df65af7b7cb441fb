package com.ixlalio.sihaymenu3

import com.google.android.gms.maps.model.LatLng

/**
 * Actualiza o remueve un mototaxista del mapa según su estado online/offline.
 *
 * **Online:**
 * - Aparece gradualmente en su ubicación (fade-in de 480ms: 0→1 opacidad)
 * - Visible en el mapa
 *
 * **Offline:**
 * - Desaparece gradualmente (fade-out de 480ms: 1→0 opacidad)
 * - Se borra del mapa
 *
 * El fade-in usa curva ease-out y el fade-out curva ease-in.
 */
suspend fun updateDriverStatus(
    driverId: String,
    latitude: Double?,
    longitude: Double?,
    onlineStatus: Boolean,
    driverName: String?,
    photoUrl: String?,
    car: String?,
    driversWithAnimation: androidx.compose.runtime.MutableState<Map<String, DriverWithAnimation>>
) {
    val posLat = latitude ?: 0.0
    val posLng = longitude ?: 0.0

    // Every write starts from the map as it is now, so changes to other drivers made while this
    // animation runs are kept; observers never hold a map being mutated.
    when {
        onlineStatus && posLat != 0.0 && posLng != 0.0 -> {
            android.util.Log.d("MainActivity", "✅ Driver $driverId ONLINE en ($posLat, $posLng)")
            val driver = DriverWithAnimation(
                driverId = driverId,
                position = LatLng(posLat, posLng),
                driverName = driverName,
                photoUrl = photoUrl,
                car = car,
                isVisible = true,
                opacity = 0f  // Comienza invisible para el fade-in
            )
            driversWithAnimation.value += driverId to driver

            // Fade-in animado: 0 → 1 opacidad en 480ms con curva ease-out
            kotlinx.coroutines.delay(16)
            for (i in 0 until 30) {
                // Progress runs 1/30 to 30/30, so the last frame is exactly 1 (eased 1 - 0² = 1);
                // at i = 14, progress 0.5 gives eased 0.75.
                val progress = (i + 1) / 30f
                // Ease-out: t = 1 - (1-t)²  → más rápido al principio, más lento al final
                val eased = 1f - (1f - progress) * (1f - progress)
                // The copy only happens while the entry is still on the map, so a removal made
                // elsewhere meanwhile stays.
                driversWithAnimation.value[driverId]?.copy(opacity = eased)?.let { driversWithAnimation.value += driverId to it }
                // The 16 ms delay before the loop plus 29 in it makes 30 waits, about 480 ms;
                // there is no wait after the final frame.
                if (i < 29) kotlinx.coroutines.delay(16)
            }
        }
        // An online driver with a 0.0 coordinate matches neither branch, so the map is left
        // unchanged.
        !onlineStatus -> {
            android.util.Log.d("MainActivity", "❌ Driver $driverId OFFLINE")
            // A driver not on the map is ignored: there is nothing to fade or remove.
            val existingDriver = driversWithAnimation.value[driverId] ?: return

            // Fade-out animado: 1 → 0 opacidad en 480ms
            kotlinx.coroutines.delay(16)
            for (i in 0 until 30) {
                val progress = (i + 1) / 30f
                // Ease-in (invertido): t = t²  → más lento al principio, rápido al final
                val eased = progress * progress
                // Opacity is 1 - t², so at i = 14 it is 0.75 and on the last frame it is exactly 0
                // before removal.
                val latestDriver = driversWithAnimation.value[driverId] ?: existingDriver
                driversWithAnimation.value += driverId to latestDriver.copy(opacity = 1f - eased)
                if (i < 29) kotlinx.coroutines.delay(16)
            }

            // Remover del mapa
            driversWithAnimation.value -= driverId
        }
    }
}
