/*
 * Holds one message with optional image or audio data; every field is fixed at construction except
 * status and isPlaying.
 */
package com.ixlalio.sihaymenu3

import android.graphics.Bitmap
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class MessageData(
    val id: String? = null,
    val text: String,
    val isMe: Boolean,
    val time: String,
    initialStatus: MessageStatus = MessageStatus.SENT,
    val imageUri: android.net.Uri? = null,
    val imageBitmap: Bitmap? = null,
    val imageUrl: String? = null,
    val audioPath: String? = null,
    val durationMs: Long = 0
) {
    /**
     * Backed by Compose state, so composables reading it recompose when it changes.
     */
    var status by mutableStateOf(initialStatus)
    var isPlaying by mutableStateOf(false)
}
