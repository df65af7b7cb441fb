package com.ixlalio.sihaymenu3.network

/**
 * A trip as getViaje returns it; estado is "pendiente" until a driver is accepted.
 */
data class ViajeResponse(
    val id: String,
    val estado: String?,
    val monto: String?,
    val nombreMototaxista: String?
)
