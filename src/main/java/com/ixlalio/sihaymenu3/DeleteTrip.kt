/*
 * Deletes the trip with the given id through the backend service.
 */
package com.ixlalio.sihaymenu3

import com.ixlalio.sihaymenu3.network.RetrofitClient

suspend fun deleteTrip(id: String) = RetrofitClient.service.deleteViaje(id)
