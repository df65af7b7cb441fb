/*
 * Fetches the message history between myId and driverId, maps each JSON entry to a MessageData,
 * and replaces the shared list's contents on the main thread. Entries are parsed into a local list
 * first, so any failure leaves the shown list untouched and only prints the stack trace.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL

suspend fun loadConversation(
    myId: String,
    driverId: String,
    messages: SnapshotStateList<MessageData>
) {
    val returnedMessages = mutableListOf<MessageData>()
    try {
        val urlString = System.getProperty("sihaymenu.chat.url", "https://api.chat-service.example") + "/api/chat/conversation/$myId/$driverId"
        val url = URL(urlString)
        // Blocking GET that runs on the caller's dispatcher.
        val response = url.readText()

        val root = JSONObject(response)
        // A missing "messages" key yields an empty array, so the list ends up cleared.
        val jsonArray = root.optJSONArray("messages") ?: JSONArray()

        for (i in 0 until jsonArray.length()) {
            val msg = jsonArray.getJSONObject(i)
            // A missing senderId throws here and aborts the whole load.
            val isOwn = msg.getString("senderId") == myId
            val timestamp = msg.optString("creationTime", "")
            val type = msg.optString("type", "text")
            val ruta = msg.optString("ruta").ifEmpty { null }

            // An image with no imageUrl falls back to ruta, e.g. "x.jpg"; other types get null.
            val imageUrl =
                if (type == "image") msg.optString("imageUrl").ifEmpty { null } ?: ruta else null
            val audioUrl = if (type == "audio") msg.optString("audioUrl").ifEmpty { null } ?: ruta else null

            returnedMessages += MessageData(
                id = msg.optString("_id"),
                text = msg.optString("text"),
                isMe = isOwn,
                time = timestamp,
                initialStatus = MessageStatus.READ,
                imageUrl = imageUrl,
                audioPath = audioUrl,
                durationMs = msg.optLong("durationMs")
            )
        }

        withContext(Dispatchers.Main) {
            messages.clear()
            messages.addAll(returnedMessages)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
