package com.ixlalio.sihaymenu3

import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult

import com.ixlalio.sihaymenu3.network.SocketManager

import kotlinx.coroutines.CancellationException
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
        // Llamar al endpoint accept en un hilo IO
        withContext(Dispatchers.IO) {
            // If this throws, the catch below skips the socket event and launching the activity.
            acceptTrip(tripIdValue, offer)
        }

        // The socket event goes out only once the server has taken the accept.
        SocketManager.emitAcceptOffer(tripIdValue, offer.id, offer.name)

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
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Nothing launched: the user is told, and the offer stays on screen to accept again.
        e.printStackTrace()
        withContext(Dispatchers.Main) {
            Toast.makeText(context, "No se pudo aceptar la oferta", Toast.LENGTH_SHORT).show()
        }
    }
}
