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
import androidx.compose.runtime.internal.composableLambdaInstance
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
internal object `ComposableSingletons$MainActivityKt` {
    /**
     * The key passed to composableLambdaInstance identifies this lambda to the runtime; reusing
     * one key for two lambdas would let their composition state collide. The false flag marks the
     * body as not tracked, since nothing captured can change.
     */
    internal val `lambda$1816721963` = composableLambdaInstance(1816721963, false) @Composable {
        run {
            Icon(imageVector = Icons.Default.MyLocation, contentDescription = "Elegir en mapa", tint = selectionBlue)
        }
    } as @Composable () -> Unit

    internal val `lambda$-1693560281` = composableLambdaInstance(-1693560281, false) @Composable {
        run {
            // A null contentDescription keeps this icon silent for accessibility services, so it
            // only makes sense beside a text label.
            Icon(imageVector = Icons.Rounded.Payments, contentDescription = null, tint = primaryGreen)
        }
    } as @Composable () -> Unit

    internal val `lambda$1617912784` = composableLambdaInstance(1617912784, false) @Composable {
        run {
            // Clipping to CircleShape after sizing to 32 dp crops the drawable to a 32 dp circle
            // whatever its own shape.
            Image(painter = painterResource(id = R.drawable.plin_icono), contentDescription = "Plin", modifier = Modifier.size(32.dp).clip(CircleShape))
        }
    } as @Composable () -> Unit

    internal val `lambda$-39093457` = composableLambdaInstance(-39093457, false) @Composable {
        run {
            Image(painter = painterResource(id = R.drawable.yape_icono), contentDescription = "Yape", modifier = Modifier.size(32.dp).clip(CircleShape))
        }
    } as @Composable () -> Unit

    /**
     * Declared as a RowScope extension so it can be passed where a button's row content is
     * expected.
     */
    internal val `lambda$461434705`: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
        run {
            Text(text = "Aceptar", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
    }

    internal val `lambda$-1839838897` = composableLambdaInstance(-1839838897, false) @Composable {
        run {
            Text(text = "Cuenta no encontrada", color = Color.White, fontWeight = FontWeight.Bold)
        }
    } as @Composable () -> Unit

    internal val `lambda$-709052272` = composableLambdaInstance(-709052272, false) @Composable {
        run {
            Text(text = "Esta cuenta ya no está en la base de datos.", color = Color.White)
        }
    } as @Composable () -> Unit

    internal val `lambda$-1495374789`: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
        run {
            Text(text = "Aceptar", color = Color.Black)
        }
    }

    internal val `lambda$310066168` = composableLambdaInstance(310066168, false) @Composable {
        run {
            Box(modifier = Modifier.size(10.dp).clip(CircleShape).background(primaryGreen))
        }
    } as @Composable () -> Unit

    internal val `lambda$901325025` = composableLambdaInstance(901325025, false) @Composable {
        run {
            Icon(imageVector = Icons.Default.Search, contentDescription = null, modifier = Modifier.size(20.dp), tint = primaryGreen)
        }
    } as @Composable () -> Unit

    /**
     * The RowScope receiver matches a button's content slot, so this text sits in the button's
     * row; a plain () -> Unit lambda would not fit that slot type.
     */
    internal val `lambda$-1929329185`: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
        run {
            Text(text = "Buscar conductor", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
    }

    internal val `lambda$372301050` = composableLambdaInstance(372301050, false) @Composable {
        run {
            // Three nested circles make a ring marker: the outer 22 dp disc at 30% alpha, inset 4
            // dp, leaves a 14 dp white disc, and a further 2 dp inset leaves a 10 dp solid green
            // centre.
            Box(modifier = Modifier.size(22.dp).background(primaryGreen.copy(alpha = 0.3f), CircleShape).padding(4.dp)) {
                Box(modifier = Modifier.fillMaxSize().background(Color.White, CircleShape).padding(2.dp)) {
                    Box(modifier = Modifier.fillMaxSize().background(primaryGreen, CircleShape))
                }
            }
        }
    } as @Composable () -> Unit

    internal val `lambda$-631497124` = composableLambdaInstance(-631497124, false) @Composable {
        run {
            Icon(imageVector = Icons.Default.Menu, contentDescription = "Menu", tint = Color.White)
        }
    } as @Composable () -> Unit

    internal val `lambda$1894397394` = composableLambdaInstance(1894397394, false) @Composable {
        run {
            Icon(imageVector = Icons.Default.MyLocation, contentDescription = "Near me", tint = Color.White)
        }
    } as @Composable () -> Unit

    internal val `lambda$1110424951`: @Composable RowScope.() -> Unit = @Composable fun RowScope.() {
        run {
            Text(text = "Cancelar")
        }
    }

    internal val `lambda$-615631249` = composableLambdaInstance(-615631249, false) @Composable {
        run {
            // Vertical padding is applied before size, so the 40 by 4 dp bar takes 28 dp of height
            // overall with 12 dp above and below.
            Box(modifier = Modifier.padding(horizontal = 0.dp, vertical = 12.dp).size(width = 40.dp, height = 4.dp).background(Color.White.copy(alpha = 0.2f), CircleShape))
        }
    } as @Composable () -> Unit

    internal val `lambda$493183950` = composableLambdaInstance(493183950, false) @Composable {
        run {
            // The colour is a packed ARGB Long, so the alpha byte must be included in the value;
            // dropping it would give a fully transparent bar.
            Box(modifier = Modifier.padding(horizontal = 0.dp, vertical = 12.dp).size(width = 48.dp, height = 6.dp).background(Color(4280756010L), CircleShape))
        }
    } as @Composable () -> Unit
}
