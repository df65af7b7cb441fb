// Stand-in for tests and the start run, not part of the app: Google's map renderer is absent under
// Robolectric, so each CameraUpdate carries how it changes a CameraPosition (see ShadowCameraPositionState).
package com.ixlalio.sihaymenu3.stubs

import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Needs no MapsInitializer here; the real factory throws until maps are initialized.
 */
@Implements(CameraUpdateFactory::class)
class ShadowCameraUpdateFactory {
    companion object {
        private fun update(change: (CameraPosition) -> CameraPosition): CameraUpdate =
            CameraUpdate::class.java.getDeclaredConstructor(IObjectWrapper::class.java)
                .apply { isAccessible = true }.newInstance(ObjectWrapper.wrap(change))

        /** The camera position [update] leads to from [from]. */
        @Suppress("UNCHECKED_CAST")
        fun apply(update: CameraUpdate, from: CameraPosition): CameraPosition =
            (ObjectWrapper.unwrap(update.zza()) as (CameraPosition) -> CameraPosition)(from)

        @JvmStatic @Implementation
        fun newLatLngZoom(target: LatLng, zoom: Float) = update { CameraPosition(target, zoom, it.tilt, it.bearing) }

        @JvmStatic @Implementation
        fun newLatLng(target: LatLng) = update { CameraPosition(target, it.zoom, it.tilt, it.bearing) }

        @JvmStatic @Implementation
        fun newCameraPosition(position: CameraPosition) = update { position }
    }
}
