/*
 * Loads the current trip from the backend; currentTripId must hold a value, or the !! throws.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.runtime.MutableState

import com.ixlalio.sihaymenu3.network.RetrofitClient

suspend fun fetchViaje(
        currentTripId: MutableState<String?>
) = RetrofitClient.service.getViaje(currentTripId.value!!)
