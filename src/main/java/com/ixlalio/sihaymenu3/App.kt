/*
 * Renders a one-to-one chat between the signed-in user and one driver. The driver's id and name
 * come from AppStateManager and the user's come from the "user_session" preferences, and together
 * they build the chat folder name used for the cache directory and for uploads. Every message sits
 * in one snapshot list, which feeds the LazyColumn and its auto-scroll. The history load, incoming
 * socket messages and each send path (text, gallery image, camera image and held-mic voice note)
 * all append to that list. Each send adds a PENDING bubble and plays the send sound before its
 * upload or socket send runs in a coroutine. Recording state is shared with the ChatMedia helpers
 * through the MutableState holders passed to them, and raising showTrashAnimation plays a
 * two-phase bin animation in place of the text field.
 */
package com.ixlalio.sihaymenu3

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.ixlalio.sihaymenu3.network.SocketManager
import com.ixlalio.sihaymenu3.ui.theme.Sihaymenu3Theme
import com.ixlalio.sihaymenu3.ui.theme.primaryGreen
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun App() {
    Sihaymenu3Theme(true) {
        val context = LocalContext.current
        val scope = rememberCoroutineScope()
        // Remembered, so the lookup runs once for this composition; a null map or a missing key
        // leaves driverId or driverName as "".
        val driver = remember { AppStateManager(context).getMensajeData() }
        val driverId = driver?.get("driverId") ?: ""
        val driverName = driver?.get("driverName") ?: ""
        val session = remember { context.getSharedPreferences("user_session", Context.MODE_PRIVATE) }
        // The preferences object is remembered but the strings are read again on every
        // recomposition, with "" when the key is absent.
        val myId = session.getString("cliente_id", "") ?: ""
        val myName = session.getString("user_name", "") ?: ""
        // For user 42 and driver 7 this gives "chat_42_7", which is both the cache subfolder and
        // the folder sent with each upload.
        val chatFolderName = "chat_${myId}_$driverId"
        // remember has no keys, so this keeps the folder built from the ids seen on first
        // composition.
        val localChatDir = remember { File(context.cacheDir, chatFolderName) }

        // The single list behind the message column: history, received messages and every local
        // send append here, and items are looked up by index.
        val messages = remember { mutableStateListOf<MessageData>() }
        val text = remember { mutableStateOf("") }
        // A non-null value opens the full-screen image overlay further down, and setting it back
        // to null closes it.
        val fullScreenImage = remember { mutableStateOf<MessageData?>(null) }
        // A non-null value shows the delete confirmation dialog.
        val messageToDelete = remember { mutableStateOf<MessageData?>(null) }
        // Checked once at first composition; after that only the permission launcher's result
        // changes it.
        val hasAudioPermission = remember {
            mutableStateOf(ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
        }
        // Recorder, flag, timer text, file path and mic drag offset are shared by reference with
        // the gesture and recording helpers, which read and write them.
        val audioRecorder = remember { mutableStateOf<MediaRecorder?>(null) }
        val isRecording = remember { mutableStateOf(false) }
        val recordingTimer = remember { mutableStateOf("00:00") }
        val currentAudioPath = remember { mutableStateOf<String?>(null) }
        val offsetX = remember { mutableFloatStateOf(0f) }
        val showTrashAnimation = remember { mutableStateOf(false) }
        // MediaPlayer.create returns null when the resource can't be loaded, so a bare MediaPlayer
        // keeps the value non-null; playSound wraps start in a try.
        val sendMp = remember { MediaPlayer.create(context, R.raw.send_sound) ?: MediaPlayer() }
        val receiveMp = remember { MediaPlayer.create(context, R.raw.receive_sound) ?: MediaPlayer() }
        val listState = rememberLazyListState()

        // Runs once per entry, off the main thread, and creates the conversation before loading
        // its history into messages.
        LaunchedEffect(Unit) {
            withContext(Dispatchers.IO) {
                initConversation(myId, myName, driverId, driverName)
                loadConversation(myId, driverId, messages)
            }
        }
        // Registers this user on the socket and installs the handler. MensajeDisposeEffect's
        // result is what this effect runs on disposal, and it is given the players, the recorder
        // and the recording flag.
        DisposableEffect(Unit) {
            SocketManager.register(myId)
            SocketManager.onMessageReceived { msg ->
                if (msg.senderId == driverId) {
                    messages.add(
                        MessageData(
                            id = msg.id?.ifEmpty { null }, text = msg.text, isMe = false, time = chatTime(),
                            imageUrl = msg.imageUrl, audioPath = msg.audioUrl, durationMs = msg.durationMs
                        )
                    )
                    playSound(receiveMp)
                }
            }
            MensajeDisposeEffect(sendMp, receiveMp, audioRecorder, isRecording)
        }
        // Keyed on size, so every add or removal scrolls to the last item, while an edit that
        // keeps the size doesn't.
        LaunchedEffect(messages.size) { if (messages.isNotEmpty()) listState.scrollToItem(messages.size - 1) }
        // The key restarts the count at zero on each start. For example, after 75 ticks the text
        // reads "01:15". When the flag turns false the loop ends at its next check, and the
        // relaunched effect does nothing.
        LaunchedEffect(isRecording.value) {
            var seconds = 0
            while (isRecording.value) {
                recordingTimer.value = "%02d:%02d".format(seconds / 60, seconds % 60)
                delay(1000)
                seconds++
            }
        }

        val micOffsetY = remember { Animatable(0f) }
        val micRotation = remember { Animatable(0f) }
        val micScale = remember { Animatable(1f) }
        val micAlpha = remember { Animatable(1f) }
        val lidRotation = remember { Animatable(0f) }
        // coroutineScope waits for all of its children, so phase one (mic drop, mic spin and lid
        // swing together) ends before phase two (shrink and fade) starts. Clearing the flag
        // afterward relaunches this effect, which returns at once, and the text field comes back.
        LaunchedEffect(showTrashAnimation.value) {
            if (!showTrashAnimation.value) return@LaunchedEffect
            coroutineScope {
                launch { animateMicOffsetY(micOffsetY) }
                launch { animateMicRotation(micRotation) }
                animateLidRotation(lidRotation)
            }
            coroutineScope {
                launch { animateMicScale(micScale) }
                animateMicAlpha(micAlpha)
            }
            lidRotation.snapTo(0f); micOffsetY.snapTo(0f); micRotation.snapTo(0f); micScale.snapTo(1f); micAlpha.snapTo(1f)
            showTrashAnimation.value = false
        }

        // The result updates the flag that startRecording checks before it records.
        val audioPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
            hasAudioPermission.value = it
        }
        // The permission is requested once on first composition, and only when it wasn't already
        // granted.
        LaunchedEffect(Unit) { if (!hasAudioPermission.value) audioPermission.launch(Manifest.permission.RECORD_AUDIO) }
        // uri is null when the picker is backed out of. Otherwise the bubble shows the local Uri
        // at once, and the upload helper gets the same MessageData instance.
        val gallery = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) {
                val local = MessageData(text = "", isMe = true, time = chatTime(), initialStatus = MessageStatus.PENDING, imageUri = uri)
                messages.add(local)
                playSound(sendMp)
                scope.launch(Dispatchers.IO) {
                    uploadGalleryImage(context, uri, chatFolderName, myId, driverId, myName, driverName, local)
                }
            }
        }
        // TakePicturePreview returns a small in-memory Bitmap, or null on cancel; that bitmap is
        // both what the bubble shows and what is uploaded.
        val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
            if (bitmap != null) {
                val local = MessageData(text = "", isMe = true, time = chatTime(), initialStatus = MessageStatus.PENDING, imageBitmap = bitmap)
                messages.add(local)
                playSound(sendMp)
                scope.launch(Dispatchers.IO) {
                    uploadCameraImage(context, bitmap, chatFolderName, myId, driverId, myName, driverName, local)
                }
            }
        }
        // The camera opens only after the permission is granted; a denial does nothing.
        val cameraPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) camera.launch(null)
        }

        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Column(Modifier.fillMaxSize().systemBarsPadding().imePadding()) {
                Text(driverName, Modifier.padding(16.dp), style = MaterialTheme.typography.titleLarge)
                // weight(1f) gives the list all the height left between the title and the input
                // row.
                LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = listState) {
                    // The key falls back to hashCode for messages with a null id, such as local
                    // bubbles that are still pending.
                    items(
                        messages.size,
                        key = MensajeItemKey({ it.id ?: it.hashCode() }, messages),
                        contentType = MensajeItemContentType(MensajeItemNoContentType, messages)
                    ) { MensajeItemContent(messages, it, fullScreenImage, messageToDelete) }
                }
                Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { gallery.launch("image/*") }) { Icon(Icons.Default.Image, "Galería") }
                    // The permission is checked at tap time, so a grant made in system settings is
                    // picked up without reopening the screen.
                    IconButton(onClick = {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            camera.launch(null)
                        } else cameraPermission.launch(Manifest.permission.CAMERA)
                    }) { Icon(Icons.Default.PhotoCamera, "Cámara") }
                    Box(Modifier.weight(1f)) {
                        // Only one of the three shows at a time, and recording takes precedence
                        // over the animation.
                        when {
                            isRecording.value -> Text("Grabando ${recordingTimer.value}  ◀ Desliza para cancelar", Modifier.padding(8.dp))
                            showTrashAnimation.value -> TrashAnimation(micOffsetY, micRotation, micScale, micAlpha, lidRotation)
                            else -> OutlinedTextField(text.value, { text.value = it }, placeholder = { Text("Escribe un mensaje") })
                        }
                    }
                    // Whitespace-only input is ignored, and the trimmed body is what both the
                    // bubble and the socket get. markMessageAsSent(msg) builds the block that this
                    // scope then runs.
                    IconButton(onClick = {
                        val body = text.value.trim()
                        if (body.isNotEmpty()) {
                            val msg = MessageData(text = body, isMe = true, time = chatTime(), initialStatus = MessageStatus.PENDING)
                            messages.add(msg)
                            text.value = ""
                            SocketManager.sendMessage(body, myId, driverId, "text", senderName = myName, recipientName = driverName)
                            playSound(sendMp)
                            scope.launch(block = markMessageAsSent(msg))
                        }
                    }) { Icon(Icons.AutoMirrored.Filled.Send, "Enviar") }
                    // Read here because the pointerInput gesture code runs outside composition and
                    // can't read composition locals.
                    val configuration = LocalConfiguration.current
                    val density = LocalDensity.current
                    Box(
                        Modifier.size(48.dp).background(primaryGreen, CircleShape).semantics { contentDescription = "Micrófono" }
                            .pointerInput(Unit) {
                                // awaitEachGesture runs the gesture block once for every press on
                                // the mic.
                                awaitEachGesture(
                                    voiceRecordGesture(
                                        configuration, density, localChatDir, hasAudioPermission, audioRecorder, isRecording,
                                        recordingTimer, currentAudioPath, offsetX, showTrashAnimation, sendMp, messages,
                                        scope, chatFolderName, myId, driverId, myName, driverName
                                    )
                                )
                            },
                        contentAlignment = Alignment.Center
                    ) { Icon(Icons.Default.Mic, null, Modifier.graphicsLayer { translationX = offsetX.floatValue }) }
                }
            }
        }

        // Drawn after the Surface so it covers the chat. Back or a tap closes it, and
        // remember(msg) resets the bitmap when a different message opens.
        fullScreenImage.value?.let { msg ->
            BackHandler { fullScreenImage.value = null }
            val bitmap = remember(msg) { mutableStateOf(msg.imageBitmap) }
            LaunchedEffect(msg) {
                withContext(Dispatchers.IO) {
                    // A Uri is tried before a URL. A camera message has neither, so it shows the
                    // Bitmap it already holds.
                    if (msg.imageUri != null) loadLocalBubbleImage(context, msg, bitmap)
                    else if (msg.imageUrl != null) loadUrlBubbleImage(msg, bitmap)
                }
            }
            Box(
                Modifier.fillMaxSize().background(Color.Black).clickable { fullScreenImage.value = null }
                    .semantics { contentDescription = "Imagen completa" },
                contentAlignment = Alignment.Center
            ) {
                // "Cargando…" stays while the bitmap is still null.
                bitmap.value?.let { Image(it.asImageBitmap(), null, Modifier.fillMaxWidth()) } ?: Text("Cargando…", color = Color.White)
            }
        }

        if (messageToDelete.value != null) {
            AlertDialog(
                onDismissRequest = { messageToDelete.value = null },
                title = { Text("Eliminar mensaje") },
                text = { Text("¿Deseas eliminar este mensaje?") },
                confirmButton = {
                    TextButton(onClick = {
                        scope.launch {
                            // A messageToDelete that is still set afterward is treated as a failed
                            // delete, so the toast shows and the dialog closes.
                            deleteSelectedMessage(messageToDelete, messages)
                            withContext(Dispatchers.Main) {
                                if (messageToDelete.value != null) {
                                    Toast.makeText(context, "No se pudo eliminar el mensaje", Toast.LENGTH_SHORT).show()
                                    messageToDelete.value = null
                                }
                            }
                        }
                    }) { Text("Eliminar") }
                },
                dismissButton = { TextButton(onClick = { messageToDelete.value = null }) { Text("Cancelar") } }
            )
        }
    }
}

/**
 * Stacks the lid, the can and the mic in one bottom-centered Box. The Animatables are read inside
 * graphicsLayer, so each frame only redraws layers and doesn't recompose.
 */
@Composable
private fun TrashAnimation(
    micOffsetY: Animatable<Float, *>,
    micRotation: Animatable<Float, *>,
    micScale: Animatable<Float, *>,
    micAlpha: Animatable<Float, *>,
    lidRotation: Animatable<Float, *>
) {
    Box(Modifier.padding(8.dp).semantics { contentDescription = "Papelera" }, contentAlignment = Alignment.BottomCenter) {
        // Lid: the top quarter of the bin icon, tilting open.
        Icon(
            Icons.Default.Delete, null,
            Modifier.size(32.dp).graphicsLayer {
                rotationZ = lidRotation.value
                // The pivot sits at the left edge, a quarter of the way down, where the lid's clip
                // ends.
                transformOrigin = TransformOrigin(0f, 0.25f)
            }.clip(TopQuarterShape()),
            tint = Color.LightGray
        )
        // Can: the lower three quarters.
        Icon(Icons.Default.Delete, null, Modifier.size(32.dp).clip(LowerThreeQuartersShape()), tint = Color.LightGray)
        // Declared last, so the mic draws over both parts of the bin.
        Icon(
            Icons.Default.Mic, null,
            Modifier.size(24.dp).graphicsLayer {
                translationY = micOffsetY.value
                rotationZ = micRotation.value
                scaleX = micScale.value
                scaleY = micScale.value
                alpha = micAlpha.value
            },
            tint = Color.Red
        )
    }
}
