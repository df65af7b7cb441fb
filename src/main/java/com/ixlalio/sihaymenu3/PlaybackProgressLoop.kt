/*
 * While the message is playing and no seek is in progress, polls the player every 100 ms. Each
 * time, it writes position divided by duration into the progress state.
 */
package com.ixlalio.sihaymenu3

import android.media.MediaPlayer

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

suspend fun trackPlaybackProgress(
    msg: MessageData,
    mediaPlayer: MediaPlayer?,
    isSeeking: MutableState<Boolean>,
    currentProgress: MutableFloatState
) {
    while (msg.isPlaying && !isSeeking.value) {
        try {
            // A null or paused player leaves the progress unchanged, and the loop keeps waiting.
            if (mediaPlayer != null && mediaPlayer.isPlaying) {
                val curr = mediaPlayer.currentPosition.toFloat()
                val total = mediaPlayer.duration.toFloat()
                // The total > 0 check prevents division by zero. For example, 3000 ms of 12000
                // gives 0.25.
                if (total > 0) currentProgress.floatValue = curr / total
            }
        } catch (_: Exception) { }
        delay(100)
    }
}
