/*
 * Shows the route saved in AppStateManager's main data: origin to destination, fare, payment
 * method and passenger count. When either end of the route is missing, it shows a placeholder
 * instead. The values are read once per composition and are not observed. The shared
 * AccountMissingDialog is drawn on top when accountDeleted is set.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RutasScreen(accountDeleted: Boolean) {
    val data = AppStateManager(LocalContext.current).getMainData()
    // A missing or non-String value becomes "", which the check below treats as no route.
    val origin = data["origin"] as? String ?: ""
    val destination = data["destination"] as? String ?: ""
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(24.dp)) {
        Spacer(Modifier.height(32.dp))
        Text("Mis rutas", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))
        // Both ends are required; a route with only an origin still shows the placeholder.
        if (origin.isEmpty() || destination.isEmpty()) {
            Text("No hay ruta configurada", color = Color.Gray)
        } else {
            Text("$origin → $destination", color = Color.White)
            // These three values go straight into the string, so a missing key prints "null", as
            // in "Tarifa: S/ null".
            Text("Tarifa: S/ ${data["fare"]}", color = Color.White)
            Text("Pago: ${data["paymentMethod"]}", color = Color.White)
            Text("Pasajeros: ${data["passengerCount"]}", color = Color.White)
        }
    }
    if (accountDeleted) AccountMissingDialog()
}
