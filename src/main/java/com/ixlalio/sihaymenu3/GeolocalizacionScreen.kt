/*
 * Shows a requested trip while the user waits for a driver. The screen holds a small map with an
 * origin marker and animated markers for nearby online drivers, the trip's state, a count of
 * drivers viewing the request, and a card for each driver offer. Socket callbacks feed the viewer
 * count and the offers, while a loop polls drivers and the trip about every 3 seconds and updates
 * driverAnimations and tripState. Accepting an offer hands off to acceptOfferAndLaunchMototaxista,
 * and rejecting one emits a rejection and drops its card. currentTripId is the one holder read by
 * the join, leave, poll, accept, reject and cancel paths.
 */
package com.ixlalio.sihaymenu3

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TwoWheeler
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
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
import com.google.maps.android.compose.MarkerComposable
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState
import com.ixlalio.sihaymenu3.network.SocketManager
import com.ixlalio.sihaymenu3.ui.theme.primaryGreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun GeolocalizacionScreen(origin: String, originLat: Double, originLng: Double, destination: String, fare: String, tripId: String?, destinationLat: Double, destinationLng: Double, shouldRedirectToLogin: Boolean) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered, so the id is read once; a missing key gives "".
    val myId = remember {
        context.getSharedPreferences("user_session", Context.MODE_PRIVATE).getString("cliente_id", "") ?: ""
    }
    // A state holder rather than a plain value, so the poll, leave, accept, reject and cancel
    // paths all read the current trip id through it.
    val currentTripId = remember { mutableStateOf(tripId) }
    val viewerCount = remember { mutableStateOf(0) }
    val offers = remember { mutableStateOf(listOf<DriverOffer>()) }
    val driverAnimations = remember { mutableStateOf(mapOf<String, DriverAnimationState>()) }
    val tripState = remember { mutableStateOf("Buscando conductor...") }
    // The camera starts on the origin at zoom 15, and animateToOrigin then runs from this state.
    val cameraPositionState = rememberCameraPositionState {
        position = CameraPosition.fromLatLngZoom(LatLng(originLat, originLng), 15f)
    }
    // The launched activity's result is ignored; the launcher is only passed on to start the next
    // screen.
    val mototaxistaLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

    // Keyed on the flag, so the redirect runs on entry or when the flag changes while it is true.
    LaunchedEffect(shouldRedirectToLogin) {
        if (shouldRedirectToLogin) {
            context.startActivity(Intent(context, IniciarSesionActivity::class.java))
            (context as? Activity)?.finish()
        }
    }
    LaunchedEffect(Unit) { animateToOrigin(cameraPositionState, originLat, originLng) }

    // Socket callbacks arrive on socket threads: state is written on the main thread.
    DisposableEffect(Unit) {
        // Socket callbacks post through this Handler, so the state writes happen on the main
        // looper.
        val main = Handler(Looper.getMainLooper())
        SocketManager.connect()
        // Registration is skipped for an empty id, and joining is skipped for a null or empty trip
        // id.
        if (myId.isNotEmpty()) SocketManager.register(myId)
        // Only the count is used; the second value is ignored.
        SocketManager.onViewerCountUpdate { count, _ -> main.post { viewerCount.value = count } }
        SocketManager.onNewOffer { json ->
            val offer = DriverOffer(
                id = json.optString("driverId"), name = json.optString("driverName"),
                rating = json.optString("rating"), trips = json.optString("trips"), car = json.optString("car"),
                level = json.optString("level"), price = json.optString("price"), time = json.optString("time"),
                fotoPerfil = json.optString("fotoPerfil").ifEmpty { null }
            )
            // A newer offer from the same driver replaces the older one and moves to the end: [A,
            // B] plus a new B becomes [A, B'].
            main.post { offers.value = offers.value.filter { it.id != offer.id } + offer }
        }
        currentTripId.value?.takeIf { it.isNotEmpty() }?.let { SocketManager.joinTrip(it, myId, "client") }
        // The returned disposal gets myId and the holder, so it uses the trip id current at
        // disposal time.
        TripLeaveDisposable(myId, currentTripId)
    }

    // Nearby drivers and the trip's state, every few seconds.
    LaunchedEffect(Unit) {
        // Ends only when the composable leaves and the effect is cancelled; each failing fetch is
        // caught on its own, and the loop goes on.
        while (true) {
            try {
                // Offline drivers and drivers without a location are skipped, and that filter is
                // what lets the !! below hold.
                val online = withContext(Dispatchers.IO) { fetchMototaxis() }.filter { it.onlineStatus && it.ubicacion != null }
                online.forEach { m ->
                    updateDriverMarker(
                        m.ubicacion!!.lat, m.ubicacion.lng, m._id, m.nombreCompleto ?: "",
                        m.fotoPerfil ?: "", m.matriculaMoto ?: "", driverAnimations
                    )
                }
                val ids = online.map { it._id }.toSet()
                // Markers whose id is missing from this fetch get an exit animation, each in its
                // own child coroutine, so the loop doesn't wait for them.
                driverAnimations.value.keys.filter { it !in ids }.forEach { id -> launch { animateDriverExit(id, driverAnimations) } }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A separate try, so a failed driver fetch doesn't skip the trip check and a failed
            // trip fetch doesn't undo the markers.
            try {
                val viaje = withContext(Dispatchers.IO) { fetchViaje(currentTripId) }
                // Only the state "aceptado" changes the text; any other state shows the searching
                // message.
                tripState.value = if (viaje.estado == "aceptado") "Viaje aceptado por ${viaje.nombreMototaxista}" else "Buscando conductor..."
            } catch (e: Exception) {
                // Any exception, including a network failure, shows the not-found message until a
                // later poll succeeds.
                tripState.value = "No se encontró tu solicitud de viaje"
            }
            // The period is 3 seconds plus however long both requests took.
            delay(3000)
        }
    }

    Surface(Modifier.fillMaxSize()) {
        Column(Modifier.systemBarsPadding().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            GoogleMap(Modifier.fillMaxWidth().height(200.dp), cameraPositionState = cameraPositionState) {
                Marker(state = MarkerState(LatLng(originLat, originLng)), title = origin)
                // The driver id and scale act as MarkerComposable keys, so the icon bitmap is
                // redrawn when the scale changes; a scale of 0.5 gives a 20 dp icon.
                driverAnimations.value.values.forEach { d ->
                    MarkerComposable(
                        d.driverId, d.scale.value,
                        state = MarkerState(d.position), title = d.driverName,
                        alpha = d.alpha.value, rotation = d.rotation.value
                    ) {
                        Icon(Icons.Filled.TwoWheeler, null, Modifier.size((40 * d.scale.value).dp), tint = primaryGreen)
                    }
                }
            }
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Origen: $origin")
                Text("Destino: $destination")
                Text("Tarifa: S/ $fare")
                Text(tripState.value)
                Text("${viewerCount.value} conductores viendo tu solicitud")
                // A driver without a name is listed by id.
                Text("Mototaxis cerca: " + driverAnimations.value.values.joinToString { it.driverName ?: it.driverId })
                offers.value.forEach { offer ->
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(12.dp)) {
                            Text(offer.name)
                            Text(offer.car)
                            Text("S/ ${offer.price} · ${offer.time}")
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Button(onClick = {
                                    scope.launch {
                                        // A null trip id is sent as "", and the offer's price is
                                        // passed on as the fare.
                                        acceptOfferAndLaunchMototaxista(
                                            currentTripId.value ?: "", offer, context, mototaxistaLauncher,
                                            origin, originLat, originLng, destination, offer.price, destinationLat, destinationLng
                                        )
                                    }
                                }) { Text("Aceptar") }
                                OutlinedButton(onClick = {
                                    SocketManager.emitRejectOffer(currentTripId.value ?: "", offer.id)
                                    offers.value = offers.value - offer
                                }) { Text("Rechazar") }
                            }
                        }
                    }
                }
            }
            // The Activity is passed as null when the context isn't one, and finishTrip reads the
            // trip id from the holder.
            Button(
                onClick = { scope.launch { finishTrip(context, context as? Activity, currentTripId) } },
                modifier = Modifier.fillMaxWidth()
            ) { Text("Cancelar") }
        }
    }
}
