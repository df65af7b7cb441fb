/*
 * Holds the password-recovery entry screen and the error Toast it shares with other screens. The
 * screen sends the typed e-mail to the forgotPassword endpoint. On success it opens CodigoActivity
 * with that e-mail, so the next step knows whom the code belongs to. Any exception goes to
 * showServerError instead. The loading flag, which disables the button, is cleared on both paths.
 */
package com.ixlalio.sihaymenu3

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.ixlalio.sihaymenu3.network.ForgotPasswordRequest
import com.ixlalio.sihaymenu3.network.RetrofitClient
import com.ixlalio.sihaymenu3.ui.theme.Sihaymenu3Theme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.HttpException

/** Toast with the server's {"error": ...} message, as the first-commit error helpers show it. */
internal fun showServerError(context: Context, e: Exception) {
    // An HTTP error shows the body's "error" field. A missing body parses as "{}" and, like a
    // non-JSON body or an absent field, falls back to "Error del servidor". Any other exception,
    // such as a failed connection, shows "Error de conexión".
    val msg = if (e is HttpException) {
        try {
            // errorBody().string() consumes the body, so it can be read only once per response.
            org.json.JSONObject(e.response()?.errorBody()?.string() ?: "{}").getString("error")
        } catch (_: Exception) {
            "Error del servidor"
        }
    } else "Error de conexión"
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

@Composable
fun RecuperarContrasenaScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val emailText = remember { mutableStateOf("") }
    // Set to true before the coroutine launches, so the button is disabled at once and a double
    // tap sends only one request.
    val isLoading = remember { mutableStateOf(false) }
    Sihaymenu3Theme(true) {
        Surface(Modifier.fillMaxSize()) {
            Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("Recuperar contraseña")
                Text("Ingresa tu correo y te enviaremos un código.")
                OutlinedTextField(emailText.value, { emailText.value = it }, label = { Text("Correo electrónico") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), modifier = Modifier.fillMaxWidth())
                // The coroutine runs on the Main dispatcher because the Toast and startActivity
                // need the main thread; Retrofit suspend calls leave the main thread on their own.
                Button(
                    onClick = {
                        isLoading.value = true
                        scope.launch(Dispatchers.Main) {
                            try {
                                // The reply is ignored. A non-2xx status throws HttpException and
                                // skips the navigation below.
                                RetrofitClient.service.forgotPassword(ForgotPasswordRequest(emailText.value.trim()))
                                // The e-mail is trimmed again here, so spaces the user typed
                                // around it reach neither the server nor the next screen.
                                context.startActivity(
                                    Intent(context, CodigoActivity::class.java).putExtra("email", emailText.value.trim())
                                )
                            } catch (e: Exception) {
                                showServerError(context, e)
                            }
                            // Reached after both success and a caught failure, which re-enables
                            // the button. After success, a user who comes back to this screen
                            // finds the button usable.
                            isLoading.value = false
                        }
                    },
                    enabled = !isLoading.value && emailText.value.isNotBlank(),
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Enviar código") }
            }
        }
    }
}
