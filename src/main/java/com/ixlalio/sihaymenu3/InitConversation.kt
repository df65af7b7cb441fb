/*
 * Starts a chat conversation by POSTing the client and driver ids and trimmed names as JSON to the
 * chat service and logging the reply. Failures are only logged, never thrown. The call blocks on
 * network I/O, so on Android it must run off the main thread.
 */
package com.ixlalio.sihaymenu3

import android.util.Log
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

fun initConversation(myId: String, myName: String, driverId: String, driverName: String) {
    try {
        val jsonBody = JSONObject()
            .put("clientId", myId)
            .put("clientName", myName.trim())
            .put("motoId", driverId)
            .put("motoName", driverName.trim())
            .toString()

        // The base URL is read from the system property sihaymenu.chat.url, with the fixed default
        // used when it is unset.
        val url = URL(System.getProperty("sihaymenu.chat.url", "https://api.chat-service.example") + "/api/chat/conversation/start")
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.setRequestProperty("Content-Type", "application/json")
        conn.doOutput = true

        conn.outputStream.use { it.write(jsonBody.toByteArray()) }
        // Reading the input stream sends the request and waits; an error status throws and ends up
        // in the catch.
        val response = conn.inputStream.bufferedReader().use { it.readText() }

        Log.d("MensajeScreen", "✅ Conversación inicializada: $response")
    } catch (e: Exception) {
        Log.e("MensajeScreen", "⚠️ Error inicializando conversación: ${e.message}")
    }
}
