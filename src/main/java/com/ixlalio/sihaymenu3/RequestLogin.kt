/*
 * Sends the phone and password to the login service. The result goes to handleLoginSuccess or
 * handleLoginError on the main thread, so toasts and activity starts run there whatever dispatcher
 * the caller uses.
 */
package com.ixlalio.sihaymenu3

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ixlalio.sihaymenu3.network.LoginClienteRequest
import com.ixlalio.sihaymenu3.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun requestLogin(
    phoneText: MutableState<String>,
    passwordText: MutableState<String>,
    context: Context,
    isLoading: MutableState<Boolean>
) {
    try {
        val response = RetrofitClient.service.loginCliente(
            LoginClienteRequest(phoneText.value, passwordText.value)
        )
        withContext(Dispatchers.Main) {
            handleLoginSuccess(response, context, passwordText)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        withContext(Dispatchers.Main) {
            // This also catches any exception thrown inside handleLoginSuccess.
            handleLoginError(e, context, isLoading)
        }
    }
}
