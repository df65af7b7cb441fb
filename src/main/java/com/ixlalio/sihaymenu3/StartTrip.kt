/*
 * Registers a new trip with the server and then opens GeolocalizacionActivity, passing the route,
 * fare and trip id as intent extras. The request runs on the IO dispatcher. If it throws, the
 * error is only printed and the activity still starts, with viajeId left at its initial value. The
 * extras are read again from the same state holders after the request, so the activity gets the
 * values current at that moment.
 */
package com.ixlalio.sihaymenu3

import android.content.Context
import android.content.Intent

import androidx.compose.runtime.MutableState

import com.google.android.gms.maps.model.LatLng

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun startTrip(
    context: Context,
    originText: MutableState<String>,
    destinationText: MutableState<String>,
    fareValue: MutableState<String>,
    selectedPayment: MutableState<String>,
    passengerCount: MutableState<String>,
    originLatLng: MutableState<LatLng?>,
    destinationLatLng: MutableState<LatLng?>
) {
    var viajeId = ""

    try {
        viajeId = withContext(Dispatchers.IO) {
            createViajeId(
                context = context,
                originText = originText,
                destinationText = destinationText,
                fareValue = fareValue,
                selectedPayment = selectedPayment,
                passengerCount = passengerCount,
                originLatLng = originLatLng,
                destinationLatLng = destinationLatLng
            )
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    val intent = Intent(context, GeolocalizacionActivity::class.java).apply {
        putExtra("origin", readOriginText(originText))
        putExtra("originLat", readOriginLatLng(originLatLng).latitude)
        putExtra("originLng", readOriginLatLng(originLatLng).longitude)
        putExtra("destination", readDestinationText(destinationText))
        putExtra("fare", readFare(fareValue))
        putExtra("tripId", viajeId)
        // These extras are nullable Doubles, so they carry null when no destination position is
        // set, unlike the 0.0 sent in the server request.
        putExtra("destinationLat", readDestinationLatLng(destinationLatLng)?.latitude)
        putExtra("destinationLng", readDestinationLatLng(destinationLatLng)?.longitude)
    }

    context.startActivity(intent)
}
