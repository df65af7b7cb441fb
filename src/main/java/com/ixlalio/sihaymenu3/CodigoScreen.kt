/*
 * Asks for the verification code sent to the email carried in the Activity's intent and checks it
 * with the server. On success it opens CambiarContrasenaActivity with the email and the trimmed
 * code as extras, and this screen stays on the back stack. Any exception goes to showServerError.
 * isLoading disables the button while the request runs and is reset after either outcome.
 */
package com.ixlalio.sihaymenu3

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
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
import com.ixlalio.sihaymenu3.network.RetrofitClient
import com.ixlalio.sihaymenu3.network.VerifyCodeRequest
import com.ixlalio.sihaymenu3.ui.theme.Sihaymenu3Theme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun CodigoScreen() {
    val context = LocalContext.current
    // A missing extra or a non-Activity context leaves the email as "".
    val email = (context as? Activity)?.intent?.getStringExtra("email") ?: ""
    val scope = rememberCoroutineScope()
    val codeText = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    // CodigoActivity themes it with the system setting; the white back icon needs the dark one
    Sihaymenu3Theme(true) { Surface(Modifier.fillMaxSize()) {
        Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            IconButton(onClick = { (context as? Activity)?.finish() }, content = ComposableSingletonsCodigoKt.backIcon)
            Text("Ingresa el código que enviamos a $email")
            OutlinedTextField(codeText.value, { codeText.value = it }, label = { Text("Código") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), modifier = Modifier.fillMaxWidth())
            Button(
                onClick = {
                    isLoading.value = true
                    scope.launch(Dispatchers.Main) {
                        try {
                            // The trimmed value is both what is verified and what is forwarded, so
                            // the next screen sends exactly the code that passed.
                            val code = codeText.value.trim()
                            RetrofitClient.service.verifyCode(VerifyCodeRequest(email, code))
                            // Unlike the password screen, this one doesn't finish itself, so back
                            // from the next screen returns here.
                            context.startActivity(
                                Intent(context, CambiarContrasenaActivity::class.java)
                                    .putExtra("email", email).putExtra("code", code)
                            )
                        } catch (e: Exception) {
                            showServerError(context, e)
                        }
                        isLoading.value = false
                    }
                },
                enabled = !isLoading.value && codeText.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsCodigoKt.verificarButtonContent
            )
        }
    } }
}
