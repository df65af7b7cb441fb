/*
 * Copies the picked content URI into a file and uploads it. If a URL comes back, it sends that URL
 * over the socket as an image message and marks the local message sent.
 */
package com.ixlalio.sihaymenu3

import android.content.Context
import android.net.Uri

import com.ixlalio.sihaymenu3.network.SocketManager

suspend fun uploadGalleryImage(
    context: Context,
    uri: Uri,
    chatFolderName: String,
    myId: String, driverId: String, myName: String, driverName: String,
    localMsg: MessageData
) {
    // 1. Crear Archivo desde URI
    val file = createFileFromUri(context, uri) ?: return

    // 2. Subir archivo
    val remoteUrl = uploadMedia(file, "image", chatFolderName)

    // 3. Enviar por Socket
    if (remoteUrl != null) {
        SocketManager.sendMessage(
            message = "",
            senderId = myId, recipientId = driverId, type = "image",
            senderName = myName, recipientName = driverName, imageUrl = remoteUrl
        )
        // This runs only after sendMessage returns. A null file or URL skips both steps.
        localMsg.status = MessageStatus.SENT
    }
}
