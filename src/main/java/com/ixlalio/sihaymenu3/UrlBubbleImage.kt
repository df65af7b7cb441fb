/*
 * Opens the message's image URL and decodes the bitmap into the state while blocking the caller.
 * Errors are printed, and the state keeps its old value.
 */
package com.ixlalio.sihaymenu3

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.compose.runtime.MutableState

import java.net.URL

fun loadUrlBubbleImage(msg: MessageData, displayBitmap: MutableState<Bitmap?>) {
    try {
        val bitmap = URL(msg.imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
        displayBitmap.value = bitmap
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
