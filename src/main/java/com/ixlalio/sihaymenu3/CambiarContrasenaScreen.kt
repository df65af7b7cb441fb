/*
 * Lets the user set a new password using the email and code that the previous screen put in the
 * Activity's intent extras. Tapping the button sends them with the typed password through
 * RetrofitClient. On success it opens ExitoActivity and finishes this Activity, and any exception
 * goes to showServerError. isLoading disables the button while the call runs and is cleared after
 * either outcome. When showExpiredMessage is true, a dialog that back or an outside tap can't
 * close offers only a button that calls clearSessionAndRestart with the "user_session"
 * preferences.
 */
package com.ixlalio.sihaymenu3

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.ixlalio.sihaymenu3.network.ResetPasswordRequest
import com.ixlalio.sihaymenu3.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun CambiarContrasenaScreen(showExpiredMessage: Boolean = false) {
    val context = LocalContext.current
    // A context that isn't an Activity gives a null intent, so both email and code become "".
    val intent = (context as? Activity)?.intent
    val email = intent?.getStringExtra("email") ?: ""
    val code = intent?.getStringExtra("code") ?: ""
    val scope = rememberCoroutineScope()
    val passwordText = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    Surface(Modifier.fillMaxSize()) {
        Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Finishing this Activity returns to whatever screen started it.
            IconButton(onClick = { (context as? Activity)?.finish() }, content = ComposableSingletonsCambiarContrasenaKt.backIcon)
            Text("Crea una nueva contraseña")
            OutlinedTextField(passwordText.value, { passwordText.value = it }, label = { Text("Nueva contraseña") },
                visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
            Button(
                onClick = {
                    isLoading.value = true
                    scope.launch(Dispatchers.Main) {
                        try {
                            // The password goes as typed, without trimming. The call throwing is
                            // what sends control to the catch, so a call that returns goes on to
                            // the success navigation.
                            RetrofitClient.service.resetPassword(ResetPasswordRequest(email, code, passwordText.value))
                            // Opens the success screen, then finishes this one so back doesn't
                            // return to the form.
                            context.startActivity(Intent(context, ExitoActivity::class.java))
                            (context as? Activity)?.finish()
                        } catch (e: Exception) {
                            showServerError(context, e)
                        }
                        // Runs after both branches, because the catch doesn't rethrow.
                        isLoading.value = false
                    }
                },
                enabled = !isLoading.value && passwordText.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsCambiarContrasenaKt.actualizarButtonContent
            )
        }
    }
    if (showExpiredMessage) {
        // The empty onDismissRequest means the dialog closes only through its own button.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            clearSessionAndRestart(context.getSharedPreferences("user_session", Context.MODE_PRIVATE), context)
                        }
                    },
                    content = ComposableSingletonsCambiarContrasenaKt.aceptarButtonContent
                )
            },
            title = ComposableSingletonsCambiarContrasenaKt.cuentaNoEncontradaTitle,
            text = ComposableSingletonsCambiarContrasenaKt.cuentaEliminadaText,
            containerColor = Color(0xFF1E1E1E)
        )
    }
}
