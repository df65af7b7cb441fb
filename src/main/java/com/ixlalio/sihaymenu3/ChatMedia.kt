/*
 * Groups the chat's media helpers: the send and receive sound, HH:mm time strings, copying a
 * camera Bitmap or gallery Uri into a cache file, multipart upload that returns a URL, and
 * voice-note recording. Recording works on the caller's MutableState holders. startRecording fills
 * the recorder, path and flag, and after it either cancelRecording deletes the file or
 * stopRecording turns it into a PENDING bubble, uploads it and sends the URL over the socket. The
 * start time is kept in one file-level variable, so one recording is timed at a time. Most
 * failures are printed and become null or a no-op.
 */
package com.ixlalio.sihaymenu3

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.ixlalio.sihaymenu3.network.RetrofitClient
import com.ixlalio.sihaymenu3.network.SocketManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The exception is printed and swallowed, so a player that can't start never breaks the caller.
 */
fun playSound(mp: MediaPlayer) = try { mp.start() } catch (e: Exception) { e.printStackTrace() }

/**
 * Uses a 24-hour clock in the device's time zone, for example 14:05.
 */
fun chatTime(date: Date = Date()): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)

/** A bubble's time: a server creationTime (ISO 8601, UTC) in the device's time zone; one made here stays as it is. */
fun bubbleTime(time: String): String = runCatching {
    // A server time of 17:30 UTC shows as 12:30 on a UTC-5 device. parse reads from the start and
    // ignores trailing text such as fractions, and a local "14:05" fails to parse, so getOrDefault
    // returns it unchanged.
    chatTime(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(time)!!)
}.getOrDefault(time)

fun saveBitmapToFile(context: Context, bitmap: Bitmap): File? = try {
    // The millisecond timestamp in the name keeps successive captures apart; JPEG quality is 90.
    val file = File(context.cacheDir, "camera_${System.currentTimeMillis()}.jpg")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    file
} catch (e: Exception) {
    e.printStackTrace()
    null
}

fun createFileFromUri(context: Context, uri: Uri): File? = try {
    val file = File(context.cacheDir, "gallery_${System.currentTimeMillis()}.jpg")
    // openInputStream can return null, and !! turns that into an exception that the catch maps to
    // a null result.
    context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
    file
} catch (e: Exception) {
    e.printStackTrace()
    null
}

suspend fun uploadMedia(file: File, type: String, folder: String): String? = try {
    // Only the type "audio" picks the audio endpoint and MIME type; any other value is uploaded as
    // image/jpeg.
    val mime = if (type == "audio") "audio/mp4" else "image/jpeg"
    // The file goes in the "file" form field and the folder in a separate text/plain part.
    val part = MultipartBody.Part.createFormData("file", file.name, RequestBody.create(MediaType.parse(mime), file))
    val folderBody = RequestBody.create(MediaType.parse("text/plain"), folder)
    val response = if (type == "audio") RetrofitClient.service.uploadAudio(part, folderBody)
    else RetrofitClient.service.uploadImage(part, folderBody)
    response.url
} catch (e: Exception) {
    e.printStackTrace()
    null
}

/**
 * Written by startRecording and read by stopRecording to work out the note's duration.
 */
private var recordingStartedAt = 0L

fun startRecording(
    localChatDir: File,
    hasAudioPermission: MutableState<Boolean>,
    audioRecorder: MutableState<MediaRecorder?>,
    isRecording: MutableState<Boolean>,
    recordingTimer: MutableState<String>,
    currentAudioPath: MutableState<String?>
) {
    // Does nothing without the permission or while a recording is already running, so the active
    // recorder is never replaced.
    if (!hasAudioPermission.value || isRecording.value) return
    try {
        localChatDir.mkdirs()
        // createTempFile puts a generated part between "audio_" and ".m4a", so each note in the
        // chat folder gets its own file.
        val file = File.createTempFile("audio_", ".m4a", localChatDir)
        @Suppress("DEPRECATION")
        val recorder = MediaRecorder().apply {
            // MediaRecorder needs this order: source, then format, then encoder and output file,
            // then prepare, then start.
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(file.absolutePath)
            prepare()
            start()
        }
        // The shared state is set only after start succeeds; if anything throws, every holder
        // keeps its previous value.
        audioRecorder.value = recorder
        currentAudioPath.value = file.absolutePath
        recordingStartedAt = System.currentTimeMillis()
        recordingTimer.value = "00:00"
        isRecording.value = true
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

private fun releaseRecorder(audioRecorder: MutableState<MediaRecorder?>, isRecording: MutableState<Boolean>) {
    try {
        // stop throws a RuntimeException when no valid audio was captured, as on a very short
        // press, so it is caught to let release and the state reset still run.
        audioRecorder.value?.stop()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    audioRecorder.value?.release()
    audioRecorder.value = null
    isRecording.value = false
}

fun cancelRecording(
    audioRecorder: MutableState<MediaRecorder?>,
    isRecording: MutableState<Boolean>,
    currentAudioPath: MutableState<String?>
) {
    // Releases the recorder before deleting, so the file is no longer being written, then clears
    // the path.
    releaseRecorder(audioRecorder, isRecording)
    currentAudioPath.value?.let { File(it).delete() }
    currentAudioPath.value = null
}

fun stopRecording(
    sendMp: MediaPlayer,
    audioRecorder: MutableState<MediaRecorder?>,
    isRecording: MutableState<Boolean>,
    currentAudioPath: MutableState<String?>,
    messages: SnapshotStateList<MessageData>,
    scope: CoroutineScope,
    chatFolderName: String,
    myId: String,
    driverId: String,
    myName: String,
    driverName: String
) {
    // Without a running recording, nothing is released and nothing is sent.
    if (!isRecording.value) return
    releaseRecorder(audioRecorder, isRecording)
    val path = currentAudioPath.value ?: return
    // Cleared before the upload, so a later cancel can't delete the file that is being sent.
    currentAudioPath.value = null
    // Measured by wall clock: a start at 10000 ms and a stop at 13500 ms gives 3500.
    val durationMs = System.currentTimeMillis() - recordingStartedAt
    val localMsg = MessageData(
        text = "", isMe = true, time = chatTime(), initialStatus = MessageStatus.PENDING,
        audioPath = path, durationMs = durationMs
    )
    messages.add(localMsg)
    playSound(sendMp)
    scope.launch(Dispatchers.IO) {
        // A failed upload returns before the socket send, so the bubble stays PENDING.
        val url = uploadMedia(File(path), "audio", chatFolderName) ?: return@launch
        SocketManager.sendMessage(
            message = "", senderId = myId, recipientId = driverId, type = "audio",
            audioUrl = url, durationMs = durationMs, senderName = myName, recipientName = driverName
        )
        // Set from the IO coroutine once the socket send call has returned.
        localMsg.status = MessageStatus.SENT
    }
}
