/*
 * Registration body; Gson sends these property names unchanged as JSON keys.
 */
package com.ixlalio.sihaymenu3.network

data class RegisterClienteRequest(
    val nombreCliente: String,
    val numeroCliente: String,
    val correoElectronico: String,
    val contrasena: String
)
