package com.ixlalio.sihaymenu3

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun PrecioScreen(origin: String, destination: String, hasError: Boolean, paymentMethod: String, fare: String, showAccountMissingRedLine: Boolean) {
    Text("PrecioScreen")
}
