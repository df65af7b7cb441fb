/*
 * Sends the form values as a client registration request and hands the outcome to the main thread.
 * Success passes the raw response map to saveSessionAndOpenMain. Any exception is printed and
 * passed to showRegisterError.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.runtime.MutableState
import com.ixlalio.sihaymenu3.network.RegisterClienteRequest
import com.ixlalio.sihaymenu3.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun submitRegistration(
    nameText: MutableState<String>,
    phoneText: MutableState<String>,
    emailText: MutableState<String>,
    passwordText: MutableState<String>,
    context: android.content.Context,
    isLoading: MutableState<Boolean>
) {
    try {
        val request = RegisterClienteRequest(
            nombreCliente = nameText.value,
            numeroCliente = phoneText.value,
            correoElectronico = emailText.value,
            contrasena = passwordText.value
        )
        // This call runs in the caller's context. Any network, HTTP or parsing failure skips the
        // success path and lands in the catch below.
        val response = RetrofitClient.service.registerCliente(request)

        // Preference writes, the toast and starting MainActivity all run on Dispatchers.Main.
        withContext(Dispatchers.Main) {
            saveSessionAndOpenMain(context, response, nameText, emailText, phoneText, passwordText)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        withContext(Dispatchers.Main) {
            showRegisterError(e, context, isLoading)
        }
    }
}
