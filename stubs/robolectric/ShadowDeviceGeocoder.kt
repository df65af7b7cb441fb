// Stand-in for tests and the start run, not part of the app: the device's geocoder. Robolectric's own
// ShadowGeocoder keeps its answers per Geocoder instance, which tests cannot reach inside the app's
// helpers; here every Geocoder answers ShadowDeviceGeocoder.addresses (at most maxResults of them).
package com.ixlalio.sihaymenu3.stubs

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(Geocoder::class)
class ShadowDeviceGeocoder {
    companion object {
        @Volatile
        var addresses: List<Address> = emptyList()

        @JvmStatic @Implementation
        fun isPresent() = true
    }

    private fun first(max: Int) = addresses.take(max).toMutableList()

    @Implementation
    fun getFromLocationName(name: String, max: Int): MutableList<Address> = first(max)

    @Implementation
    fun getFromLocationName(name: String, max: Int, listener: Geocoder.GeocodeListener) = listener.onGeocode(first(max))

    @Implementation
    fun getFromLocation(lat: Double, lng: Double, max: Int): MutableList<Address> = first(max)

    @Implementation
    fun getFromLocation(lat: Double, lng: Double, max: Int, listener: Geocoder.GeocodeListener) = listener.onGeocode(first(max))
}
