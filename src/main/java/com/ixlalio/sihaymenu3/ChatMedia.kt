package com.ixlalio.sihaymenu3

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.io.File
import kotlinx.coroutines.CoroutineScope

fun saveBitmapToFile(context: Context, bitmap: Bitmap): File? = null

fun createFileFromUri(context: Context, uri: Uri): File? = null

suspend fun uploadMedia(file: File, type: String, folder: String): String? = null

fun startRecording(
    localChatDir: File,
    hasAudioPermission: MutableState<Boolean>,
    audioRecorder: MutableState<MediaRecorder?>,
    isRecording: MutableState<Boolean>,
    recordingTimer: MutableState<String>,
    currentAudioPath: MutableState<String?>
) {}

fun cancelRecording(
    audioRecorder: MutableState<MediaRecorder?>,
    isRecording: MutableState<Boolean>,
    currentAudioPath: MutableState<String?>
) {}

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
) {}
