// Stand-in for tests and the start run, not part of the app: the device's fused location. Set
// ShadowFusedLocation.location; the client's lastLocation then answers it (null: success with null).
package com.ixlalio.sihaymenu3.stubs

import android.app.Activity
import android.content.Context
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(LocationServices::class)
class ShadowFusedLocation {
    companion object {
        /** The device's position, as the fused provider would report it. */
        @Volatile
        var location: LatLng? = null

        private fun current(): Location? = location?.let {
            Location("fused").apply { latitude = it.latitude; longitude = it.longitude; time = System.currentTimeMillis() }
        }

        private val client = Proxy.newProxyInstance(
            FusedLocationProviderClient::class.java.classLoader, arrayOf(FusedLocationProviderClient::class.java)
        ) { proxy, method, args ->
            when (method.name) {
                "getLastLocation", "getCurrentLocation" -> Tasks.forResult(current())
                "equals" -> proxy === args[0]
                "hashCode" -> System.identityHashCode(proxy)
                "toString" -> "ShadowFusedLocation client"
                else -> if (method.returnType == Task::class.java) Tasks.forResult(null) else null
            }
        } as FusedLocationProviderClient

        @JvmStatic @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient = client

        @JvmStatic @Implementation
        fun getFusedLocationProviderClient(activity: Activity): FusedLocationProviderClient = client
    }
}
