package com.ixlalio.sihaymenu3.network

/**
 * The e-mail and the code that the server sent to it.
 */
data class VerifyCodeRequest(
    val email: String,
    val code: String
)
