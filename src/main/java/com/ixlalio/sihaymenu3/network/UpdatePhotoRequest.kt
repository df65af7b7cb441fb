/*
 * Photo update body holding just the new fotoPerfil string.
 */
package com.ixlalio.sihaymenu3.network

data class UpdatePhotoRequest(
    val fotoPerfil: String
)
