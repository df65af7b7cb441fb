/*
 * Renders one chat message as a rounded bubble: right-aligned in primaryGreen for the user's own
 * messages, left-aligned in dark gray otherwise. Inside, it stacks an optional image, an optional
 * audio player, the text, and a row with the time and, for own messages, a status icon. The image
 * starts from any bitmap already in the MessageData; otherwise it is loaded from the message's URI
 * or URL into local state. AudioPlayer creates a MediaPlayer on the first tap and keeps the
 * play/pause flag on data.isPlaying. It leaves progress polling to trackPlaybackProgress and
 * player disposal to MediaPlayerDisposable.
 */
package com.ixlalio.sihaymenu3

import android.graphics.Bitmap
import android.media.MediaPlayer
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixlalio.sihaymenu3.ui.theme.primaryGreen

/**
 * combinedClickable, used here for the long press, is an experimental foundation API and needs
 * this opt-in.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MessageBubble(data: MessageData, onImageClick: () -> Unit, onLongClick: () -> Unit) {
    val context = LocalContext.current
    Box(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
        contentAlignment = if (data.isMe) Alignment.CenterEnd else Alignment.CenterStart
    ) {
        // onClick is an empty lambda because combinedClickable requires one. Only onLongClick acts
        // on the bubble itself, while the image has its own click.
        Column(
            Modifier.widthIn(max = 260.dp)
                .background(if (data.isMe) primaryGreen else Color.DarkGray, RoundedCornerShape(12.dp))
                .combinedClickable(onClick = {}, onLongClick = onLongClick)
                .padding(8.dp)
        ) {
            if (data.imageBitmap != null || data.imageUri != null || data.imageUrl != null) {
                // Seeded with data.imageBitmap on first composition. remember has no key, so later
                // changes to that field are not read here, and the loaders below write into this
                // same state.
                val bitmap = remember { mutableStateOf<Bitmap?>(data.imageBitmap) }
                // A URI wins over a URL when both are set. Each effect restarts only when its key
                // changes, and when there is only a bitmap no load runs.
                if (data.imageUri != null) LaunchedEffect(data.imageUri, block = launchImageLoad(context, data, bitmap))
                else if (data.imageUrl != null) LaunchedEffect(data.imageUrl, block = launchUrlImageLoad(data, bitmap))
                // The image and its placeholder share the same 200 dp size and click, so the
                // layout does not jump when loading ends.
                val modifier = Modifier.size(200.dp).clickable(onClick = onImageClick)
                val shown = bitmap.value
                // Until a bitmap arrives, a black box with a gray image icon stands in.
                if (shown != null) Image(shown.asImageBitmap(), "Imagen", modifier)
                else Box(modifier.background(Color.Black), Alignment.Center) { Icon(Icons.Default.Image, "Imagen", tint = Color.Gray) }
            }
            if (data.audioPath != null) AudioPlayer(data)
            if (data.text.isNotEmpty()) Text(data.text, color = Color.White)
            Row(Modifier.align(Alignment.End), verticalAlignment = Alignment.CenterVertically) {
                Text(bubbleTime(data.time), color = Color.White.copy(alpha = 0.7f), fontSize = 11.sp)
                if (data.isMe) {
                    // The when covers all three MessageStatus values with no else, so a new status
                    // would not compile until it gets an icon here.
                    val (icon, label) = when (data.status) {
                        MessageStatus.PENDING -> Icons.Default.Schedule to "Pendiente"
                        MessageStatus.SENT -> Icons.Default.Done to "Enviado"
                        MessageStatus.READ -> Icons.Default.DoneAll to "Leído"
                    }
                    Icon(icon, label, Modifier.padding(start = 4.dp).size(14.dp), tint = Color.White)
                }
            }
        }
    }
}

@Composable
private fun AudioPlayer(data: MessageData) {
    // Stays null until the first tap, so a bubble that is never played never creates a
    // MediaPlayer.
    val player = remember { mutableStateOf<MediaPlayer?>(null) }
    val isSeeking = remember { mutableStateOf(false) }
    val progress = remember { mutableFloatStateOf(0f) }
    // Keyed on the player, so the onDispose of the result from MediaPlayerDisposable runs when the
    // player is replaced or the bubble leaves composition.
    DisposableEffect(player.value) { MediaPlayerDisposable(player.value) }
    // Restarts whenever data.isPlaying flips. The prepared listener sets that flag only after
    // player.value is assigned, so the restarted effect receives the new player rather than null.
    LaunchedEffect(data.isPlaying) { trackPlaybackProgress(data, player.value, isSeeking, progress) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Each tap takes one of three paths: while playing it pauses; with a paused or finished
        // player it starts again; with no player yet it builds one and prepares it.
        IconButton(onClick = {
            val current = player.value
            if (data.isPlaying) {
                current?.pause()
                data.isPlaying = false
            } else if (current != null) {
                current.start()
                data.isPlaying = true
            } else {
                try {
                    // player.value is assigned only after apply finishes, so if setDataSource
                    // throws, the state stays null and the next tap tries again from scratch.
                    player.value = MediaPlayer().apply {
                        setDataSource(data.audioPath)
                        // Playback and the playing flag begin only when preparation finishes, not
                        // on the tap itself, so the icon changes once the audio is ready.
                        setOnPreparedListener { it.start(); data.isPlaying = true }
                        // After completion the player is kept. Calling start() on a completed
                        // MediaPlayer plays from the beginning, which matches resetting the
                        // progress to 0.
                        setOnCompletionListener { data.isPlaying = false; progress.floatValue = 0f }
                        prepareAsync()
                    }
                } catch (e: Exception) {
                    // A failure is only logged, and the button stays on the play icon.
                    e.printStackTrace()
                }
            }
        }) {
            Icon(
                if (data.isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                if (data.isPlaying) "Pausar" else "Reproducir", tint = Color.White
            )
        }
        // The lambda form lets the bar read progress without recomposing the row.
        // LinearProgressIndicator expects values from 0f to 1f.
        LinearProgressIndicator(progress = { progress.floatValue }, modifier = Modifier.width(140.dp))
    }
    // Integer division truncates: 2500 ms shows as "2s" and 999 ms as "0s". A zero or negative
    // duration shows nothing.
    if (data.durationMs > 0) Text("${data.durationMs / 1000}s", color = Color.White, fontSize = 11.sp)
}
