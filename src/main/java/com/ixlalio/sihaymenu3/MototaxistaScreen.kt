package com.ixlalio.sihaymenu3

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun MototaxistaScreen(origin: String, originLatitude: Double, originLongitude: Double, destination: String, fare: String, driverName: String, driverId: String, carModel: String, viajeId: String, destinationLatitude: Double, destinationLongitude: Double) {
    Text("MototaxistaScreen")
}
