/*
 * Fetches mototaxi locations through the shared Retrofit service and suspends until the call
 * returns.
 */
package com.ixlalio.sihaymenu3

import com.ixlalio.sihaymenu3.network.MototaxiLocation
import com.ixlalio.sihaymenu3.network.RetrofitClient

suspend fun fetchMototaxis(): List<MototaxiLocation> {
    return RetrofitClient.service.getMototaxis()
}
