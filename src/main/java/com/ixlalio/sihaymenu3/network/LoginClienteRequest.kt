/*
 * Pairs an email with a contrasena, both as plain strings.
 */
package com.ixlalio.sihaymenu3.network

data class LoginClienteRequest(
    val correoElectronico: String,
    val contrasena: String
)
