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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun InformacionScreen(noAccount: Boolean) {
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(24.dp)) {
        Spacer(Modifier.height(32.dp))
        Text("Información", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))
        Text("Sihaymenu3 es una aplicación para pedir mototaxis: elige tu origen y destino, propón tu tarifa, recibe ofertas de los conductores cercanos y chatea con ellos.", color = Color.White)
        Spacer(Modifier.height(16.dp))
        Text("Versión 1.0", color = Color.Gray)
    }
    if (noAccount) AccountMissingDialog()
}
