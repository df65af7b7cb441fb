/*
 * Groups the mototaxista number, name and new monto, all as strings.
 */
package com.ixlalio.sihaymenu3.network

data class AcceptViajeRequest(
    val numeroMototaxista: String,
    val nombreMototaxista: String,
    val nuevoMonto: String
)
