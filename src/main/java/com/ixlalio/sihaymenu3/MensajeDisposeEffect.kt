package com.ixlalio.sihaymenu3

import android.media.MediaPlayer
import android.media.MediaRecorder

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class MensajeDisposeEffect(
    private val sendMp: MediaPlayer?,
    private val receiveMp: MediaPlayer?,
    private val audioRecorder: MutableState<MediaRecorder?>,
    private val isRecording: MutableState<Boolean>
) : DisposableEffectResult {

    /**
     * Releases both players and the recorder when the effect leaves composition.
     */
    override fun dispose() {
        sendMp?.release()
        receiveMp?.release()
        // stop throws if the recorder is not recording; that is caught and the recorder is still released.
        try {
            audioRecorder.value?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        audioRecorder.value?.release()
        // Cleared even after a failure so nothing holds the old recorder.
        audioRecorder.value = null
        isRecording.value = false
    }
}
