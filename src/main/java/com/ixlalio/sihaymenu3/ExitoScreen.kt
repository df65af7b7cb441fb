/*
 * Shows the password-updated confirmation with a button that opens IniciarSesionActivity and
 * finishes the current Activity. When shouldRedirectToLogin is true, the same navigation runs on
 * its own as soon as the screen is composed.
 */
package com.ixlalio.sihaymenu3

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

@Composable
fun ExitoScreen(shouldRedirectToLogin: Boolean) {
    val context = LocalContext.current
    // Shared by the effect and the button. finish runs only when the context is an Activity, and
    // otherwise the login screen just opens on top.
    val goToLogin = {
        context.startActivity(Intent(context, IniciarSesionActivity::class.java))
        (context as? Activity)?.finish()
    }
    // Keyed on the flag, so it runs on entry and again whenever the flag changes, but navigates
    // only while the flag is true.
    LaunchedEffect(shouldRedirectToLogin) {
        if (shouldRedirectToLogin) goToLogin()
    }
    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("¡Contraseña actualizada!")
            Text("Ya puedes iniciar sesión con tu nueva contraseña.")
            Button(onClick = { goToLogin() }, modifier = Modifier.fillMaxWidth()) { Text("Iniciar sesión") }
        }
    }
}
