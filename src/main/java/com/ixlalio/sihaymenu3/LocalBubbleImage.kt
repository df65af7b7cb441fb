/*
 * Decodes the message's local image URI into the given Compose state. It uses ImageDecoder on
 * Android P and later, and the older MediaStore call below that. Any decoding error is printed and
 * leaves the state unchanged.
 */
package com.ixlalio.sihaymenu3

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.os.Build
import android.provider.MediaStore

import androidx.compose.runtime.MutableState

fun loadLocalBubbleImage(
    context: Context,
    msg: MessageData,
    displayBitmap: MutableState<Bitmap?>
) {
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // imageUri must be non-null here. A null throws, and the catch below handles it.
            val source = ImageDecoder.createSource(
                context.contentResolver, msg.imageUri!!
            )
            displayBitmap.value = ImageDecoder.decodeBitmap(source)
        } else {
            @Suppress("DEPRECATION")
            displayBitmap.value = MediaStore.Images.Media.getBitmap(
                context.contentResolver, msg.imageUri
            )
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
