/*
 * Latitude and longitude pair, both required as non-null doubles.
 */
package com.ixlalio.sihaymenu3.network

data class Ubicacion(
    val lat: Double,
    val lng: Double
)
