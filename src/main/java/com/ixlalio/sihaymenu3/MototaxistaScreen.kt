/*
 * Shows an assigned trip: a map centred on the pickup point, with a marker for the origin and,
 * when one is given, for the destination. Below the map come the driver, vehicle, route and fare,
 * followed by two actions. "Mensaje" opens MensajeActivity with the driver's name and id as
 * extras. "Terminar viaje" runs finishTrip in a coroutine and hands it the hosting Activity and a
 * mutable holder for the trip id.
 */
package com.ixlalio.sihaymenu3

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState
import kotlinx.coroutines.launch

@Composable
fun MototaxistaScreen(origin: String, originLatitude: Double, originLongitude: Double, destination: String, fare: String, driverName: String, driverId: String, carModel: String, viajeId: String, destinationLatitude: Double, destinationLongitude: Double) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Seeded from viajeId on first composition only. finishTrip receives the holder itself, so it
    // can read or change the id across recompositions.
    val currentTripId = remember { mutableStateOf<String?>(viajeId) }
    val originLatLng = LatLng(originLatitude, originLongitude)
    // The initializer runs once, so later origin values do not move the camera. Zoom 15 is roughly
    // street level.
    val cameraPositionState = rememberCameraPositionState { position = CameraPosition.fromLatLngZoom(originLatLng, 15f) }

    Surface(Modifier.fillMaxSize()) {
        Column(Modifier.systemBarsPadding().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // weight(1f) gives the map all the height left over by the text and buttons below it.
            GoogleMap(Modifier.fillMaxWidth().weight(1f), cameraPositionState = cameraPositionState) {
                Marker(state = MarkerState(originLatLng), title = origin)
                // A destination at 0.0, 0.0 means none was given.
                if (destinationLatitude != 0.0 || destinationLongitude != 0.0) {
                    Marker(state = MarkerState(LatLng(destinationLatitude, destinationLongitude)), title = destination)
                }
            }
            Text(driverName)
            Text(carModel)
            Text("$origin → $destination")
            // The fare string is shown exactly as passed, with no formatting: "8.50" gives
            // "Tarifa: S/ 8.50".
            Text("Tarifa: S/ $fare")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = {
                    context.startActivity(
                        Intent(context, MensajeActivity::class.java)
                            .putExtra("driverName", driverName).putExtra("driverId", driverId)
                    )
                }) { Text("Mensaje") }
                // If the context is not an Activity, finishTrip gets null for it. The coroutine
                // belongs to this screen and is cancelled along with it.
                Button(onClick = { scope.launch { finishTrip(context, context as? Activity, currentTripId) } }) {
                    Text("Terminar viaje")
                }
            }
        }
    }
}
