/*
 * Holds one driver's offer as display strings, plus an optional profile photo value.
 */
package com.ixlalio.sihaymenu3

data class DriverOffer(
    val id: String,
    val name: String,
    val rating: String,
    val trips: String,
    val car: String,
    val level: String,
    val price: String,
    val time: String,
    val fotoPerfil: String? = null
)
