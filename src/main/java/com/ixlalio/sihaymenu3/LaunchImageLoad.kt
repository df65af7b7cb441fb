/*
 * Returns a coroutine block that decodes a message's local image from its content URI on the IO
 * dispatcher and stores the bitmap in shared Compose state. Android P and later use ImageDecoder,
 * while older versions use the deprecated MediaStore call. The caller launches the block and reads
 * displayBitmap.
 */
package com.ixlalio.sihaymenu3

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.os.Build
import android.provider.MediaStore
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun launchImageLoad(
    context: Context,
    msg: MessageData,
    displayBitmap: MutableState<Bitmap?>
): suspend CoroutineScope.() -> Unit = {
    launch(Dispatchers.IO) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // imageUri must be non-null, or the failure is only printed.
                val source = ImageDecoder.createSource(context.contentResolver, msg.imageUri!!)
                displayBitmap.value = ImageDecoder.decodeBitmap(source)
            } else {
                @Suppress("DEPRECATION")
                displayBitmap.value = MediaStore.Images.Media.getBitmap(context.contentResolver, msg.imageUri)
            }
        } catch (e: Exception) {
            // Any lookup or decode failure is only logged, so displayBitmap keeps whatever value
            // it had before.
            e.printStackTrace()
        }
    }
}
