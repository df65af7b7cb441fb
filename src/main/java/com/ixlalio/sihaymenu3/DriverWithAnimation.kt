/*
 * Holds a driver's map position and optional details with plain visibility and opacity values,
 * which default to visible and fully opaque.
 */
package com.ixlalio.sihaymenu3

import com.google.android.gms.maps.model.LatLng

data class DriverWithAnimation(
    val driverId: String,
    val position: LatLng,
    val driverName: String? = null,
    val photoUrl: String? = null,
    val car: String? = null,
    val isVisible: Boolean = true,
    val opacity: Float = 1f
)
