/*
 * Collects name, phone, e-mail and password for a new account in a scrolling form and hands them
 * to submitRegistration. The button is enabled only when all four fields are non-blank and no
 * submission is running. A tap sets isLoading first, then launches submitRegistration on the IO
 * dispatcher with the four state holders, the context and the loading flag. A text link opens the
 * login screen for users who already have an account.
 */
package com.ixlalio.sihaymenu3

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.ixlalio.sihaymenu3.ui.theme.Sihaymenu3Theme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun RegistrarScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val nameText = remember { mutableStateOf("") }
    val phoneText = remember { mutableStateOf("") }
    val emailText = remember { mutableStateOf("") }
    val passwordText = remember { mutableStateOf("") }
    // The button sets this to true, and nothing in this composable sets it back to false. Clearing
    // it is left to submitRegistration, which receives it.
    val isLoading = remember { mutableStateOf(false) }
    Sihaymenu3Theme(true) {
        Surface(Modifier.fillMaxSize()) {
            // The column scrolls so the login link stays reachable on short screens.
            Column(Modifier.verticalScroll(rememberScrollState()).padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("Crear cuenta")
                OutlinedTextField(nameText.value, { nameText.value = it }, label = { Text("Nombre") }, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(phoneText.value, { phoneText.value = it }, label = { Text("Teléfono") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), modifier = Modifier.fillMaxWidth())
                OutlinedTextField(emailText.value, { emailText.value = it }, label = { Text("Correo electrónico") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), modifier = Modifier.fillMaxWidth())
                // Masks the password only on screen; the state holds the plain text.
                OutlinedTextField(passwordText.value, { passwordText.value = it }, label = { Text("Contraseña") },
                    visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
                Button(
                    onClick = {
                        isLoading.value = true
                        scope.launch(Dispatchers.IO) {
                            // Runs on the IO dispatcher, so submitRegistration starts off the main
                            // thread. It receives the state holders rather than their values, so
                            // it reads the fields as they are when it runs.
                            submitRegistration(nameText, phoneText, emailText, passwordText, context, isLoading)
                        }
                    },
                    enabled = !isLoading.value && nameText.value.isNotBlank() && phoneText.value.isNotBlank() &&
                        emailText.value.isNotBlank() && passwordText.value.isNotBlank(),
                    modifier = Modifier.fillMaxWidth()
                ) { Text(if (isLoading.value) "Registrando..." else "Registrarse") }
                // The intent sets no flags, so this screen stays on the back stack under the login
                // screen.
                TextButton(onClick = { context.startActivity(Intent(context, IniciarSesionActivity::class.java)) }) {
                    Text("¿Ya tienes cuenta? Inicia sesión")
                }
            }
        }
    }
}
