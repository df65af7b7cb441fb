package com.ixlalio.sihaymenu3.network

/**
 * Reply of upload/image and upload/audio: the public URL of the stored file.
 */
data class UploadResponse(
    val url: String
)
