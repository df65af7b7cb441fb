package com.ixlalio.sihaymenu3

import android.content.Context
import android.content.Intent

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult

import com.ixlalio.sihaymenu3.network.SocketManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun acceptOfferAndLaunchMototaxista(
    tripIdValue: String,
    offer: DriverOffer,
    context: Context,
    mototaxistaLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    origin: String,
    originLat: Double,
    originLng: Double,
    destination: String,
    initialFare: String,
    destinationLat: Double,
    destinationLng: Double
) {
    try {
        // The socket event goes out before the HTTP accept, so a failed accept still leaves it
        // emitted.
        SocketManager.emitAcceptOffer(tripIdValue, offer.id, offer.name)

        // Llamar al endpoint accept en un hilo IO
        withContext(Dispatchers.IO) {
            // If this throws, the catch below skips launching the activity.
            acceptTrip(tripIdValue, offer)
        }

        // Crear intent para MototaxistaActivity
        val intent = Intent(context, MototaxistaActivity::class.java).apply {
            putExtra("origin", origin)
            putExtra("originLat", originLat)
            putExtra("originLng", originLng)
            putExtra("destination", destination)
            putExtra("fare", initialFare)
            putExtra("driverName", offer.name)
            putExtra("driverId", offer.id)
            putExtra("carModel", offer.car)
            // MototaxistaActivity reads these keys by exact name; renaming one loses that value.
            putExtra("viajeId", tripIdValue) // Include the trip ID
            putExtra("destinationLat", destinationLat)
            putExtra("destinationLng", destinationLng)
        }
        mototaxistaLauncher.launch(intent)
    } catch (e: Exception) {
        // Errors are only printed; the caller gets no signal that nothing launched.
        e.printStackTrace()
    }
}
