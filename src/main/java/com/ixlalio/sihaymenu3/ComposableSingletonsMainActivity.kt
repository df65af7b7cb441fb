/*
 * Holds fixed pieces of Compose UI as composable lambdas stored in object properties, so callers
 * reuse one instance of each: icons, button labels, dialog texts, map markers and sheet drag
 * handles. Callers pass them into component slots; those with a RowScope receiver fit button
 * content slots. Tints come from the theme values primaryGreen and selectionBlue, so changing
 * those recolours these pieces. None of the lambdas hold state; they read only constants, theme
 * colours and drawable resources.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.rounded.Payments
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixlalio.sihaymenu3.ui.theme.primaryGreen
import com.ixlalio.sihaymenu3.ui.theme.selectionBlue

// Composable lambdas used by MainActivity that capture nothing, so each is created only once.
internal object ComposableSingletonsMainActivity {
    /**
     * Screen readers announce the contentDescription; efectivoIcon passes null, so it is treated
     * as decorative.
     */
    internal val elegirEnMapaIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.MyLocation, contentDescription = "Elegir en mapa", tint = selectionBlue)
    }

    internal val efectivoIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Rounded.Payments, contentDescription = null, tint = primaryGreen)
    }

    /**
     * size comes before clip, so the drawable is first set to 32dp and then cropped to a 32dp
     * circle.
     */
    internal val plinIcon: @Composable () -> Unit = {
        Image(painter = painterResource(id = R.drawable.plin_icono), contentDescription = "Plin", modifier = Modifier.size(32.dp).clip(CircleShape))
    }

    internal val yapeIcon: @Composable () -> Unit = {
        Image(painter = painterResource(id = R.drawable.yape_icono), contentDescription = "Yape", modifier = Modifier.size(32.dp).clip(CircleShape))
    }

    /**
     * The RowScope receiver lets this be passed straight to a Button-style content slot that
     * expects a RowScope lambda.
     */
    internal val aceptarButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Aceptar", fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * The white text needs a dark container behind it to stay readable.
     */
    internal val cuentaNoEncontradaTitle: @Composable () -> Unit = {
        Text(text = "Cuenta no encontrada", color = Color.White, fontWeight = FontWeight.Bold)
    }

    internal val cuentaNoEncontradaText: @Composable () -> Unit = {
        Text(text = "Esta cuenta ya no está en la base de datos.", color = Color.White)
    }

    internal val cuentaAceptarButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Aceptar", color = Color.Black)
    }

    internal val originDot: @Composable () -> Unit = {
        Box(modifier = Modifier.size(10.dp).clip(CircleShape).background(primaryGreen))
    }

    internal val searchIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Search, contentDescription = null, modifier = Modifier.size(20.dp), tint = primaryGreen)
    }

    internal val buscarConductorButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Buscar conductor", fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * Concentric circles: the 22dp halo minus 4dp padding on each side leaves 14dp for the white
     * ring, and its 2dp padding leaves a 10dp green core, giving a 2dp white border inside a
     * translucent 4dp halo.
     */
    internal val myLocationMarker: @Composable () -> Unit = {
        Box(modifier = Modifier.size(22.dp).background(primaryGreen.copy(alpha = 0.3f), CircleShape).padding(4.dp)) {
            Box(modifier = Modifier.fillMaxSize().background(Color.White, CircleShape).padding(2.dp)) {
                Box(modifier = Modifier.fillMaxSize().background(primaryGreen, CircleShape))
            }
        }
    }

    internal val menuIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Menu, contentDescription = "Menu", tint = Color.White)
    }

    /**
     * Same MyLocation vector as elegirEnMapaIcon, but tinted white for a dark background.
     */
    internal val nearMeIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.MyLocation, contentDescription = "Near me", tint = Color.White)
    }

    internal val cancelarButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Cancelar")
    }

    /**
     * Padding comes before size, so the 12dp vertical gap sits outside the bar and the slot is
     * 4+24=28dp tall, while the background paints only the 40x4dp bar.
     */
    internal val sheetDragHandle: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(horizontal = 0.dp, vertical = 12.dp).size(width = 40.dp, height = 4.dp).background(Color.White.copy(alpha = 0.2f), CircleShape))
    }

    /**
     * Same layout as sheetDragHandle but with a larger 48x6dp bar, about 30dp tall overall, in a
     * fixed dark grey rather than translucent white.
     */
    internal val panelDragHandle: @Composable () -> Unit = {
        Box(modifier = Modifier.padding(horizontal = 0.dp, vertical = 12.dp).size(width = 48.dp, height = 6.dp).background(Color(0xFF27272A), CircleShape))
    }
}
