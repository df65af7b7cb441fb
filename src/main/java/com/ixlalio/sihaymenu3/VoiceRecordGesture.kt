/*
 * Returns a pointer-input handler for hold-to-record voice messages. Pressing down starts
 * recording at once. Dragging sideways moves offsetX, which the UI shares, between zero and a
 * negative limit based on screen width. Releasing either discards the recording or sends it.
 * startRecording, cancelRecording and stopRecording all work on the same recorder, recording flag
 * and path states passed in here, and offsetX is reset to zero both at the start and after
 * release.
 */
package com.ixlalio.sihaymenu3

import android.content.res.Configuration
import android.media.MediaPlayer
import android.media.MediaRecorder
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.CoroutineScope

fun voiceRecordGesture(
    configuration: Configuration,
    density: Density,
    localChatDir: File,
    hasAudioPermission: MutableState<Boolean>,
    audioRecorder: MutableState<MediaRecorder?>,
    isRecording: MutableState<Boolean>,
    recordingTimer: MutableState<String>,
    currentAudioPath: MutableState<String?>,
    offsetX: MutableFloatState,
    showTrashAnimation: MutableState<Boolean>,
    sendMp: MediaPlayer,
    messages: SnapshotStateList<MessageData>,
    scope: CoroutineScope,
    chatFolderName: String,
    myId: String,
    driverId: String,
    myName: String,
    driverName: String
): suspend AwaitPointerEventScope.() -> Unit = {
    val down = awaitFirstDown(requireUnconsumed = false)
    // Start recording immediately
    startRecording(localChatDir, hasAudioPermission, audioRecorder, isRecording, recordingTimer, currentAudioPath)
    offsetX.floatValue = 0f
    var dragActive = true
    val pointerId = down.id
    val dragThresholdPx = with(density) { -(configuration.screenWidthDp.dp - 225.dp).toPx() }
    while (dragActive) {
        val event = awaitPointerEvent()
        // Only the finger that started the gesture is tracked, so other pointers are ignored.
        val change = event.changes.firstOrNull { it.id == pointerId }
        if (change == null) {
            // Tracked pointer is gone: stop listening without finishing the recording
            dragActive = false
        } else if (change.pressed) {
            val dx = change.position.x - change.previousPosition.x
            // Each move adds its horizontal delta and clamps the result to [dragThresholdPx, 0],
            // so only leftward travel counts. For example, on a 360 dp wide screen the limit is
            // -(360 - 225) = -135 dp, converted to pixels.
            offsetX.floatValue = (offsetX.floatValue + dx).coerceIn(dragThresholdPx, 0f)
            // Consuming the change keeps other handlers from reacting to this drag.
            change.consume()
        } else {
            // On release
            dragActive = false

            // The slide cancels once it reaches 80% of the limit: with -135 dp, any offset at or
            // beyond -108 dp discards the recording.
            if (offsetX.floatValue <= dragThresholdPx * 0.8f) {
                cancelRecording(audioRecorder, isRecording, currentAudioPath)
                showTrashAnimation.value = true
            } else {
                stopRecording(
                    sendMp, audioRecorder, isRecording, currentAudioPath,
                    messages, scope, chatFolderName, myId, driverId,
                    myName, driverName
                )
            }

            offsetX.floatValue = 0f
        }
    }
}
