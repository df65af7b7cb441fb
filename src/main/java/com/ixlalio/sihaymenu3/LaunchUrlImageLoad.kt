/*
 * Returns a coroutine block that downloads the message's image URL on the IO dispatcher, decodes
 * the stream, and stores the bitmap in shared state.
 */
package com.ixlalio.sihaymenu3

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.runtime.MutableState
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun launchUrlImageLoad(
    msg: MessageData,
    displayBitmap: MutableState<Bitmap?>
): suspend CoroutineScope.() -> Unit = {
    launch(Dispatchers.IO) {
        try {
            // use closes the stream even if decoding throws. Network errors and bad URLs fall to
            // the catch and leave the state unchanged.
            URL(msg.imageUrl).openStream().use { input ->
                displayBitmap.value = BitmapFactory.decodeStream(input)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
