package com.ixlalio.sihaymenu3

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun GeolocalizacionScreen(origin: String, originLat: Double, originLng: Double, destination: String, fare: String, tripId: String?, destinationLat: Double, destinationLng: Double, shouldRedirectToLogin: Boolean) {
    Text("GeolocalizacionScreen")
}
