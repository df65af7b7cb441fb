/*
 * Holds the password change screen's composable pieces as properties of one object, so each lambda
 * is created once and the same instance is returned on every access. The button contents take a
 * RowScope receiver, which is the shape a Material 3 button expects for its content slot. The
 * other lambdas take no receiver, so they fit any plain composable slot.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.ixlalio.sihaymenu3.ui.theme.softEmerald

// Shared composable lambdas used by the password change screen
internal object ComposableSingletonsCambiarContrasenaKt {
    /**
     * The text is drawn in softEmerald instead of taking the enclosing button's content color.
     */
    val aceptarButtonContent: @Composable RowScope.() -> Unit = {
        Text("Aceptar", color = softEmerald)
    }

    val cuentaNoEncontradaTitle: @Composable () -> Unit = {
        Text("Cuenta No Encontrada", color = Color.White)
    }

    /**
     * The accented letter is written as a Unicode escape, so the source text stays plain ASCII.
     */
    val cuentaEliminadaText: @Composable () -> Unit = {
        Text("Tu cuenta fue eliminada. Por favor, reg\u00edstrate nuevamente.", color = Color.White)
    }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts, and "Volver" is read out by
     * accessibility services.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver", tint = Color.White)
    }

    /**
     * No color is given, so the text takes the content color supplied by the button that hosts it.
     */
    val actualizarButtonContent: @Composable RowScope.() -> Unit = {
        Text("Actualizar contrase\u00f1a", fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }

    // Screen shown with its default arguments, as used for previews
    val screenPreview: @Composable () -> Unit = {
        CambiarContrasenaScreen()
    }
}
