/*
 * Bundles trip, payment and client fields with four coordinates; clientId and pasajeros have
 * defaults, so callers may omit them.
 */
package com.ixlalio.sihaymenu3.network

data class CreateViajeRequest(
    val origen: String,
    val destino: String,
    val monto: String,
    val metodoPago: String,
    val nombreCliente: String,
    val numeroCliente: String,
    val clientId: String = "",
    val pasajeros: String = "1",
    val origenLat: Double,
    val origenLng: Double,
    val destinoLat: Double,
    val destinoLng: Double
)
