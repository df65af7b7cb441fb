/*
 * Holds the verification code screen's composable pieces as properties of one object, so each
 * lambda is built once and reused on every access. Two entries render CodigoScreen with its
 * default arguments. themedCodigoScreen passes codigoScreenContent into Sihaymenu3Theme, while
 * screenPreview draws the screen without that wrapper.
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
import com.ixlalio.sihaymenu3.ui.theme.Sihaymenu3Theme

// Shared composable lambdas used by the verification code screen
internal object ComposableSingletonsCodigoKt {
    /**
     * Called with no arguments, so CodigoScreen runs with its defaults.
     */
    val codigoScreenContent: @Composable () -> Unit = {
        CodigoScreen()
    }

    // Code screen wrapped in the app theme with the dark variant enabled
    val themedCodigoScreen: @Composable () -> Unit = {
        Sihaymenu3Theme(true, content = codigoScreenContent)
    }

    /**
     * This is a separate instance from the back icon held for the password screen, although its
     * content is the same.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver", tint = Color.White)
    }

    /**
     * The text sets no color, so it follows the content color of the button it sits in.
     */
    val verificarButtonContent: @Composable RowScope.() -> Unit = {
        Text("Verificar", fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * This is the same call as codigoScreenContent, but it is kept as a distinct instance and is
     * not wrapped in the theme.
     */
    val screenPreview: @Composable () -> Unit = {
        CodigoScreen()
    }
}
