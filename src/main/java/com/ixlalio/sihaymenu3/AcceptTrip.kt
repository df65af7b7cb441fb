/*
 * Sends the driver's offer (id, name and price) to the accept endpoint for the given trip.
 */
package com.ixlalio.sihaymenu3

import com.ixlalio.sihaymenu3.network.AcceptViajeRequest
import com.ixlalio.sihaymenu3.network.RetrofitClient

suspend fun acceptTrip(
        tripIdValue: String,
        offer: DriverOffer
) = RetrofitClient.service.acceptViaje(
        tripIdValue,
        AcceptViajeRequest(offer.id, offer.name, offer.price)
)
