/*
 * Builds a trip-creation request from the form's state holders and the stored session, sends it
 * through the shared Retrofit service and returns the trip id from the response. startTrip calls
 * it on the IO dispatcher, and any exception from the request reaches that caller.
 */
package com.ixlalio.sihaymenu3

import android.content.Context

import androidx.compose.runtime.MutableState

import com.google.android.gms.maps.model.LatLng
import com.ixlalio.sihaymenu3.network.CreateViajeRequest
import com.ixlalio.sihaymenu3.network.RetrofitClient

suspend fun createViajeId(
    context: Context,
    originText: MutableState<String>,
    destinationText: MutableState<String>,
    fareValue: MutableState<String>,
    selectedPayment: MutableState<String>,
    passengerCount: MutableState<String>,
    originLatLng: MutableState<LatLng?>,
    destinationLatLng: MutableState<LatLng?>

): String {
    // Client name, phone and id come from the private session preferences, each falling back to
    // its default when the entry is missing.
    val prefs = context.getSharedPreferences("user_session", Context.MODE_PRIVATE)
    val clienteNombre = prefs.getString("user_name", "Cliente Desconocido") ?: "Cliente Desconocido"
    val clienteTelefono = prefs.getString("user_phone", "") ?: ""
    val clienteId = prefs.getString("cliente_id", "") ?: ""
    // A null destination position is sent as 0.0 for both coordinates.
    val response = RetrofitClient.service.createViaje(
        CreateViajeRequest(
            origen = readOriginText(originText),
            destino = readDestinationText(destinationText),
            monto = readFare(fareValue),
            metodoPago = readPaymentMethod(selectedPayment),
            nombreCliente = clienteNombre,
            numeroCliente = clienteTelefono,
            clientId = clienteId,
            pasajeros = readPassengerCount(passengerCount),
            origenLat = readOriginLatLng(originLatLng).latitude,
            origenLng = readOriginLatLng(originLatLng).longitude,
            destinoLat = readDestinationLatLng(destinationLatLng)?.latitude ?: 0.0,
            destinoLng = readDestinationLatLng(destinationLatLng)?.longitude ?: 0.0
        )
    )
    // Returns an empty string when the response has no id entry or its value is null.
    return response["id"]?.toString() ?: ""
}
