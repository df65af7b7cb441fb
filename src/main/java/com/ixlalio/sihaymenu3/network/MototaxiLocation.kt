/*
 * One mototaxi from the list call; only _id is declared non-null, so check the others before use.
 */
package com.ixlalio.sihaymenu3.network

data class MototaxiLocation(
    val _id: String,
    val nombreCompleto: String?,
    val matriculaMoto: String?,
    val ubicacion: Ubicacion?,
    val historial: List<Any>?,
    val fotoPerfil: String?,
    val onlineStatus: Boolean = false
)
