/*
 * Holds one cliente's id, name, number and email, all as strings.
 */
package com.ixlalio.sihaymenu3.network

data class ClienteData(
    val id: String,
    val nombreCliente: String,
    val numeroCliente: String,
    val correoElectronico: String
)
