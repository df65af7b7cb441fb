/*
 * Effect result that releases the wrapped media player on dispose; a null player is ignored.
 */
package com.ixlalio.sihaymenu3

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult

class MediaPlayerDisposable(private val mediaPlayer: MediaPlayer?) : DisposableEffectResult {
    override fun dispose() {
        mediaPlayer?.release()
    }
}
