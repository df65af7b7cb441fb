package com.ixlalio.sihaymenu3

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun RecuperarContrasenaScreen() {
    Text("RecuperarContrasenaScreen")
}
