/*
 * Password reset body pairing the email with its code and new password.
 */
package com.ixlalio.sihaymenu3.network

data class ResetPasswordRequest(
    val email: String,
    val code: String,
    val password: String
)
