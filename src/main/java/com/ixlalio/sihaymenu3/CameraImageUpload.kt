/*
 * Saves a captured bitmap to a file, uploads it to the chat folder and, if a URL comes back, sends
 * it over the socket as an image message with an empty caption and marks the local message sent.
 */
package com.ixlalio.sihaymenu3

import android.content.Context
import android.graphics.Bitmap

import com.ixlalio.sihaymenu3.network.SocketManager

suspend fun uploadCameraImage(
    context: Context,
    bitmap: Bitmap,
    chatFolderName: String,
    myId: String, driverId: String, myName: String, driverName: String,
    localMsg: MessageData
) {
    // 1. Guardar Bitmap en File
    val file = saveBitmapToFile(context, bitmap) ?: return

    // 2. Subir archivo (usando helper compartido)
    val remoteUrl = uploadMedia(file, "image", chatFolderName)

    // 3. Enviar por Socket
    if (remoteUrl != null) {
        SocketManager.sendMessage(
            message = "", // Caption vacío
            senderId = myId, recipientId = driverId, type = "image",
            senderName = myName, recipientName = driverName, imageUrl = remoteUrl
        )
        // If no file or no URL is returned, the function ends before this line and the status
        // stays as it was.
        localMsg.status = MessageStatus.SENT
    }
}
