/*
 * Builds the first set of map drivers from raw key-value records. It keeps only drivers marked
 * online with nonzero latitude and longitude, and shows them at full opacity. It then replaces the
 * whole shared state in one write. Records without a String driverId are skipped, and a later
 * duplicate id overwrites the earlier one.
 */
package com.ixlalio.sihaymenu3

import com.google.android.gms.maps.model.LatLng

/**
 * Carga los mototaxistas iniciales al mapa.
 *
 * Solo agrega los que están online y tienen ubicación válida.
 */
suspend fun loadInitialDrivers(
    driversList: List<Map<String, Any?>>,
    driversWithAnimation: androidx.compose.runtime.MutableState<Map<String, DriverWithAnimation>>
) {
    android.util.Log.d("MainActivity", "🚀🚀🚀 CALLBACK EJECUTADO: Cargando ${driversList.size} mototaxistas iniciales")

    val driversMap = mutableMapOf<String, DriverWithAnimation>()

    driversList.forEach { driverData ->
        val driverId = driverData["driverId"] as? String ?: return@forEach
        val onlineStatus = driverData["onlineStatus"] as? Boolean ?: false
        // A missing or non-numeric coordinate becomes 0.0, so the check below rejects it; for
        // example, a null latitude drops the record.
        val latitude = (driverData["latitude"] as? Number)?.toDouble() ?: 0.0
        val longitude = (driverData["longitude"] as? Number)?.toDouble() ?: 0.0

        android.util.Log.d("MainActivity", "📍 Driver $driverId: online=$onlineStatus, lat=$latitude, lng=$longitude")

        // Solo agregar mototaxistas activos (online = true y ubicación válida)
        if (onlineStatus && latitude != 0.0 && longitude != 0.0) {
            driversMap[driverId] = DriverWithAnimation(
                driverId = driverId,
                position = LatLng(latitude, longitude),
                driverName = driverData["driverName"] as? String,
                photoUrl = driverData["photoUrl"] as? String,
                car = driverData["car"] as? String,
                isVisible = true, // Visible de inmediato al cargar
                opacity = 1f
            )
            android.util.Log.d("MainActivity", "✅ Driver $driverId AGREGADO al mapa")
        } else {
            android.util.Log.w("MainActivity", "⚠️ Driver $driverId RECHAZADO: online=$onlineStatus, lat=$latitude, lng=$longitude")
        }
    }

    // This one assignment replaces any earlier map, so previously shown drivers absent from this
    // list disappear.
    driversWithAnimation.value = driversMap

    android.util.Log.d("MainActivity", "✅✅✅ ${driversMap.size} mototaxistas cargados y visibles en driversWithAnimation")
}
