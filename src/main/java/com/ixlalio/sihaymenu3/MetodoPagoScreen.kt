/*
 * Lists three payment methods, each with an icon, and marks as selected the one saved in the app's
 * main data. The saved choice is read once per composition from AppStateManager. When the key is
 * absent or not a String, "Efectivo" is treated as selected. The screen only displays; tapping a
 * row changes nothing. When the caller passes accountWasDeleted, the shared AccountMissingDialog
 * is drawn over it.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.rounded.Payments
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixlalio.sihaymenu3.ui.theme.primaryGreen

@Composable
fun MetodoPagoScreen(accountWasDeleted: Boolean) {
    val context = LocalContext.current
    // For example, a stored Int or a missing entry fails the as? cast and falls back to
    // "Efectivo".
    val selected = AppStateManager(context).getMainData()["paymentMethod"] as? String ?: "Efectivo"
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(24.dp)) {
        Spacer(Modifier.height(32.dp))
        Text("Métodos de pago", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))
        // This list fixes the row order, and its strings serve both as labels and as the values
        // compared with selected.
        listOf("Efectivo", "Yape", "Plin").forEach { method ->
            Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                // Clips the Yape and Plin images to a circle; the Efectivo icon uses plain sizing
                // without the clip.
                val icon = Modifier.size(32.dp).clip(CircleShape)
                when (method) {
                    "Yape" -> Image(painterResource(R.drawable.yape_icono), contentDescription = "Yape", modifier = icon)
                    "Plin" -> Image(painterResource(R.drawable.plin_icono), contentDescription = "Plin", modifier = icon)
                    else -> Icon(Icons.Rounded.Payments, contentDescription = null, tint = primaryGreen, modifier = Modifier.size(32.dp))
                }
                Spacer(Modifier.width(16.dp))
                // weight(1f) takes the leftover width and pushes the check mark and its label to
                // the end of the row.
                Text(method, color = Color.White, modifier = Modifier.weight(1f))
                // The comparison is exact and case-sensitive, so a stored "yape" marks no row at
                // all.
                if (method == selected) {
                    Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = primaryGreen)
                    Text(" Seleccionado", color = primaryGreen)
                }
            }
        }
    }
    if (accountWasDeleted) AccountMissingDialog()
}
