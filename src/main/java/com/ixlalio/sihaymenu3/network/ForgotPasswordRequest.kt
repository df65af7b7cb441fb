package com.ixlalio.sihaymenu3.network

/**
 * Asks the server to send a reset code to this e-mail.
 */
data class ForgotPasswordRequest(
    val email: String
)
