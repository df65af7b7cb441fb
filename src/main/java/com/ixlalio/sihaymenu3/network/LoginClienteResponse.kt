/*
 * Login reply from the backend; token and user may be null.
 */
package com.ixlalio.sihaymenu3.network

data class LoginClienteResponse(
    val message: String,
    val token: String?,
    val user: ClienteData?
)
