/*
 * Keeps a single process-wide Socket.IO connection. It turns the app's chat, call-signalling,
 * trip, temporary-chat and driver-tracking actions into emitted JSON events, and parses incoming
 * events into Kotlin values for callbacks. Most on… methods attach directly to the socket, so they
 * do nothing until connect() has created it. The driver-status, driver-location, account-deleted
 * and online-driver callbacks are kept in fields instead, and setupAllListeners re-attaches their
 * listeners on every connect. register remembers the user id so the connect handler can send it
 * again after a reconnection. Only the chat-message and history handlers post to the main looper;
 * the others call back on the thread the socket library delivers events on.
 */
package com.ixlalio.sihaymenu3.network

import android.os.Handler
import android.os.Looper
import android.util.Log
import io.socket.client.IO
import io.socket.client.Socket
import java.net.URISyntaxException
import org.json.JSONArray
import org.json.JSONObject

/**
 * As an object, every field here is shared by all callers in the process, so a callback registered
 * by one screen replaces one registered by another.
 */
object SocketManager {
    /**
     * Null until connect() builds it and again after disconnect(); every call goes through
     * socket?., so emits and listener registrations made while it is null are dropped without any
     * error.
     */
    private var socket: Socket? = null

    // URL del servidor
    private val SERVER_URL = System.getProperty("sihaymenu.socket.url", "https://server.example")
    /**
     * Most log lines use this tag; a few write the same literal text directly.
     */
    private const val TAG = "SocketManager"
    
    // Guardar el userId actual para reconexiones
    private var currentUserId: String? = null
    
    // Callbacks para eventos de conductores
    private var driverStatusChangedCallback: ((String, Boolean, Double?, Double?, String?, String?, String?) -> Unit)? = null
    /**
     * Each callback field holds only the most recent callback, and registering again replaces it.
     * Until one is set, the matching listener still parses events but hands the result to nobody.
     */
    private var driverLocationUpdatedCallback: ((String, Double, Double) -> Unit)? = null
    /**
     * Invoked with phone first and userId second; accountType from the same event is only logged.
     */
    private var accountDeletedCallback: ((String, String) -> Unit)? = null
    /**
     * Receives the whole parsed list each time online_drivers_list arrives, not a change set.
     */
    private var onlineDriversListCallback: ((List<Map<String, Any>>) -> Unit)? = null

    /**
     * Built by both chat parsers. imageUrl is filled only for type "image" and audioUrl only for
     * "audio", each falling back to the "ruta" field. durationMs is 0 when the server sends none.
     */
    data class SocketMessage(
        val id: String? = null,  // ✅ ID del mensaje
        val text: String,
        val senderId: String,
        val type: String = "text",
        val imageUrl: String? = null,
        val audioUrl: String? = null,
        val durationMs: Long = 0,
        val creationTime: String? = null  // ✅ Timestamp del servidor
    )

    /**
     * Does nothing while a socket object exists, even if its earlier connection attempt failed;
     * call disconnect() first to start over. Handlers are attached before socket.connect() so the
     * first EVENT_CONNECT cannot be missed.
     */
    fun connect() {
        try {
            if (socket == null) {
                // forceNew gives this socket its own manager instead of sharing one cached for the
                // same URL. With reconnection on, the library retries by itself, and each
                // successful retry fires EVENT_CONNECT again.
                val options = IO.Options().apply {
                    forceNew = true
                    reconnection = true
                }
                socket = IO.socket(SERVER_URL, options)

                // Runs on the first connect and on every reconnect. Listeners are attached before
                // request_online_drivers is emitted, so the server's reply finds the
                // online_drivers_list listener already in place.
                socket?.on(Socket.EVENT_CONNECT) {
                    Log.d(TAG, "🟢 Conectado al servidor")
                    
                    // Configurar todos los listeners después de conectar
                    setupAllListeners()
                    
                    // Registrar usuario si hay uno pendiente
                    currentUserId?.let { userId ->
                        socket?.emit("register", userId)
                        Log.d(TAG, "📝 Usuario registrado: $userId")
                    }
                    
                    // Solicitar lista de mototaxistas en línea
                    socket?.emit("request_online_drivers")
                    Log.d(TAG, "📍 Solicitud de mototaxistas en línea enviada")
                }

                socket?.on(Socket.EVENT_DISCONNECT) {
                    Log.d(TAG, "Desconectado del servidor")
                }

                // The library passes the failure as the first argument; only that argument is
                // logged.
                socket?.on(Socket.EVENT_CONNECT_ERROR) { args ->
                    Log.e(TAG, "Error de conexión: ${args[0]}")
                }

                // Connecting is asynchronous: this returns before EVENT_CONNECT fires, so emits
                // made right after connect() run before the connect handler's register.
                socket?.connect()
            }
        } catch (e: URISyntaxException) {
            Log.e(TAG, "Error en URL del socket", e)
        }
    }

    /**
     * off() with no event removes every listener, including those added by onMessageReceived, the
     * call handlers and the temp-chat handlers. Those must be registered again after the next
     * connect(). The stored callback fields and currentUserId survive, so the connect handler
     * restores the driver listeners and the registration.
     */
    fun disconnect() {
        socket?.disconnect()
        socket?.off() // Eliminar todos los listeners
        socket = null
    }

    // ============================================
    // CONFIGURACIÓN DE LISTENERS
    // ============================================
    
    private fun setupAllListeners() {
        Log.d(TAG, "⚙️ Configurando todos los listeners del socket")
        // Runs again on every reconnect, so each setup removes its earlier listener before adding it.
        
        // Listener para mototaxistas en línea
        setupOnlineDriversListListener()
        
        // Listener para cambios de estado de conductores
        setupDriverStatusChangedListener()
        
        // Listener para actualizaciones de ubicación de conductores
        setupDriverLocationUpdatedListener()
        
        // Listener para eliminaciones de cuenta
        setupAccountDeletedListener()
    }
    
    /**
     * Expects an object like {"drivers":[…]}. Each entry becomes a map with defaults, for example
     * an entry with only driverId "d1" gives onlineStatus false, latitude 0.0, longitude 0.0 and
     * empty name and photo. A missing "drivers" array yields an empty list that is still passed to
     * the callback.
     */
    private fun setupOnlineDriversListListener() {
        socket?.off("online_drivers_list")
        socket?.on("online_drivers_list") { args ->
            Log.d(TAG, "📡 EVENTO RECIBIDO: online_drivers_list con ${args.size} argumentos")
            if (args.isNotEmpty()) {
                try {
                    Log.d(TAG, "📝 Tipo de argumento: ${args[0]?.javaClass?.simpleName}")
                    // A payload that is not a JSONObject is logged and dropped, and the callback
                    // is not invoked.
                    val data = args[0] as? JSONObject ?: run {
                        Log.e(TAG, "❌ No es JSONObject: ${args[0]}")
                        return@on
                    }
                    
                    val driversList = mutableListOf<Map<String, Any>>()
                    val driversArray = data.optJSONArray("drivers")
                    Log.d(TAG, "🔍 JSONArray drivers es null: ${driversArray == null}, length: ${driversArray?.length() ?: 0}")
                    
                    driversArray?.let { arr ->
                        for (i in 0 until arr.length()) {
                            // getJSONObject throws when an element is not an object. The catch
                            // below then logs the error, and the whole list is discarded without
                            // invoking the callback.
                            val driver = arr.getJSONObject(i)
                            driversList.add(mapOf(
                                "driverId" to driver.optString("driverId"),
                                "onlineStatus" to driver.optBoolean("onlineStatus", false),
                                "latitude" to driver.optDouble("latitude", 0.0),
                                "longitude" to driver.optDouble("longitude", 0.0),
                                "driverName" to driver.optString("driverName", ""),
                                "photoUrl" to driver.optString("photoUrl", ""),
                                "" to driver.optString("", "")
                            ))
                        }
                    }
                    
                    Log.d(TAG, "✅ 📊 Lista de mototaxistas recibida: ${driversList.size} conductores")
                    // Called on the socket's event thread; UI code in the callback must switch
                    // threads itself.
                    onlineDriversListCallback?.invoke(driversList)
                } catch (e: Exception) {
                    Log.e(TAG, "❌ Error procesando lista de mototaxistas: ${e.message}", e)
                }
            } else {
                Log.w(TAG, "⚠️ args vacío en online_drivers_list")
            }
        }
    }
    
    /**
     * A latitude or longitude of exactly 0.0 becomes null, whether it was missing or really zero.
     * Empty strings become null too. For example, {"driverId":"d1","onlineStatus":true} is
     * delivered as (d1, true, null, null, null, null, null).
     */
    private fun setupDriverStatusChangedListener() {
        socket?.off("driver_status_changed")
        socket?.on("driver_status_changed") { args ->
            if (args.isNotEmpty()) {
                // A non-object payload is ignored silently; this listener has no try/catch around
                // parsing.
                val data = args[0] as? JSONObject ?: return@on
                val driverId = data.optString("driverId")
                val onlineStatus = data.optBoolean("onlineStatus", false)
                val lat = data.optDouble("latitude", 0.0).takeIf { it != 0.0 }
                val lng = data.optDouble("longitude", 0.0).takeIf { it != 0.0 }
                val driverName = data.optString("driverName").takeIf { it.isNotEmpty() }
                val photoUrl = data.optString("photoUrl").takeIf { it.isNotEmpty() }
                val vehicleModel = data.optString("").takeIf { it.isNotEmpty() }

                Log.d(TAG, "Driver status changed: $driverId -> $onlineStatus")
                driverStatusChangedCallback?.invoke(driverId, onlineStatus, lat, lng, driverName, photoUrl, vehicleModel)
            }
        }
    }
    
    /**
     * Skips updates with an empty driverId or with both coordinates at 0.0. A single zero
     * coordinate still passes, so (0.0, -74.1) is delivered and (0.0, 0.0) is dropped.
     */
    private fun setupDriverLocationUpdatedListener() {
        socket?.off("driver_location_updated")
        socket?.on("driver_location_updated") { args ->
            if (args.isNotEmpty()) {
                val data = args[0] as? JSONObject ?: return@on
                val driverId = data.optString("driverId")
                val lat = data.optDouble("latitude", 0.0)
                val lng = data.optDouble("longitude", 0.0)

                if (driverId.isNotEmpty() && (lat != 0.0 || lng != 0.0)) {
                    Log.d(TAG, "📍 Driver location updated: $driverId -> ($lat, $lng)")
                    driverLocationUpdatedCallback?.invoke(driverId, lat, lng)
                }
            }
        }
    }
    
    /**
     * Missing fields become empty strings because of the "" defaults, so the callback always
     * receives non-null strings.
     */
    private fun setupAccountDeletedListener() {
        socket?.off("account_deleted")
        socket?.on("account_deleted") { args ->
            if (args.isNotEmpty()) {
                try {
                    val data = args[0] as? JSONObject ?: return@on
                    
                    val accountType = data.optString("accountType", "")
                    val phone = data.optString("phone", "")
                    val userId = data.optString("userId", "")
                    
                    Log.e(TAG, "🚨🚨🚨 ACCOUNT DELETED EVENT: type=$accountType, phone=$phone, userId=$userId")
                    
                    // Ejecutar callback con información de la eliminación
                    accountDeletedCallback?.invoke(phone, userId)
                } catch (e: Exception) {
                    Log.e(TAG, "❌ Error processing account_deleted event: ${e.message}", e)
                }
            }
        }
    }

    /**
     * Builds the chat_message payload. senderId, recipientId and type are always sent, the two
     * names only when non-null, and the content fields depend on type. A type other than text,
     * image or audio sends only those base fields.
     */
    fun sendMessage(message: String, senderId: String, recipientId: String, type: String = "text", 
                   imageUrl: String? = null, audioUrl: String? = null, durationMs: Long = 0,
                   senderName: String? = null, recipientName: String? = null) {
        val data = JSONObject().apply {
            put("senderId", senderId)
            put("recipientId", recipientId)
            put("type", type)
            if (senderName != null) {
                put("senderName", senderName)
            }
            if (recipientName != null) {
                put("recipientName", recipientName)
            }
            when (type) {
                "text" -> {
                    // An empty text is left out of the payload entirely rather than sent as an
                    // empty value.
                    if (message.isNotEmpty()) put("text", message)
                }
                "image" -> {
                    if (imageUrl != null) {
                        put("imageUrl", imageUrl)
                        put("imageName", imageUrl.split('/').lastOrNull() ?: "image.jpg")
                    }
                }
                "audio" -> {
                    if (audioUrl != null) {
                        put("audioUrl", audioUrl)
                        put("audioName", audioUrl.split('/').lastOrNull() ?: "audio.mp3")
                        // Zero or negative durations are left out, so the receiver sees no
                        // durationMs key for them.
                        if (durationMs > 0) {
                            put("durationMs", durationMs)
                        }
                    }
                }
            }
        }
        // Dropped without notice when socket is null, and the caller gets no confirmation either
        // way.
        socket?.emit("chat_message", data)
    }

    /**
     * Each call adds another listener without removing earlier ones, unlike onMessageHistory. It
     * must run after connect() has created the socket, and after any disconnect() it has to be
     * called again.
     */
    fun onMessageReceived(callback: (SocketMessage) -> Unit) {
        socket?.on("chat_message_received") { args ->
            if (args.isNotEmpty()) {
                // Handle both JSONObject and String formats
                val data = when (val arg = args[0]) {
                    is JSONObject -> arg
                    is String -> {
                        try {
                            JSONObject(arg)
                        } catch (e: Exception) {
                            null
                        }
                    }
                    else -> null
                }
                
                if (data == null) {
                    // An unparseable payload is only logged; the callback is not invoked, unlike
                    // the history handler, which reports an empty list.
                    Log.e("SocketManager", "Received invalid message format: ${args[0]}")
                    return@on
                }
                
                val id = data.optString("").takeIf { it.isNotEmpty() } ?: data.optString("")  // ✅ Extraer ID del mensaje
                val text = data.optString("text")
                val senderId = data.optString("senderId")
                val type = data.optString("type", "text")
                
                // Usar ruta como alternativa a imageUrl/audioUrl
                val rutaValue: String? = if (data.isNull("ruta")) null else data.optString("ruta").takeIf { it.isNotEmpty() }
                
                // Example: type "image" with no imageUrl and ruta "x/y.png" gives imageUrl
                // "x/y.png" and audioUrl null.
                val imageUrl = if (type == "image") {
                    data.optString("imageUrl").takeIf { it.isNotEmpty() } ?: rutaValue
                } else null
                
                val audioUrl = if (type == "audio") {
                    data.optString("audioUrl").takeIf { it.isNotEmpty() } ?: rutaValue
                } else null
                
                val durationMs = data.optLong("durationMs", 0)
                // optString returns an empty string when the key is missing, so creationTime is
                // never null here.
                val creationTime = data.optString("creationTime")  // ✅ Extraer timestamp del servidor
                
                // Ensure callback is called on main thread
                Handler(Looper.getMainLooper()).post {
                    callback(SocketMessage(id, text, senderId, type, imageUrl, audioUrl, durationMs, creationTime))
                }
            }
        }
    }

    /**
     * The reply arrives as message_history and is parsed only by the listener from
     * onMessageHistory, which must be attached before this request to catch it.
     */
    fun requestMessageHistory(clientId: String, motoId: String, clientName: String, motoName: String) {
        Log.d("SocketManager", "📜 Solicitando historial de mensajes: $clientName <-> $motoName")
        socket?.emit("get_message_history", JSONObject().apply {
            put("clientId", clientId)
            put("motoId", motoId)
            put("clientName", clientName)
            put("motoName", motoName)
        })
    }

    /**
     * Because off() runs before on(), there is at most one history listener, and the latest
     * callback replaces any earlier one.
     */
    fun onMessageHistory(callback: (List<SocketMessage>) -> Unit) {
        // Remover listener anterior si existe para evitar duplicados
        socket?.off("message_history")
        
        socket?.on("message_history") { args ->
            if (args.isNotEmpty()) {
                // Handle both JSONObject and String formats
                val data = when (val arg = args[0]) {
                    is JSONObject -> arg
                    is String -> {
                        try {
                            JSONObject(arg)
                        } catch (e: Exception) {
                            null
                        }
                    }
                    else -> null
                }
                
                // Bad input still completes the request with an empty list on the main thread, so
                // a screen waiting for history can stop loading.
                if (data == null) {
                    Log.e("SocketManager", "Received invalid history format: ${args[0]}")
                    Handler(Looper.getMainLooper()).post {
                        callback(emptyList())
                    }
                    return@on
                }
                
                // A missing "messages" array leaves the list empty; it is still posted to the
                // callback.
                val messagesArray = data.optJSONArray("messages")
                val messages = mutableListOf<SocketMessage>()
                
                messagesArray?.let { array ->
                    for (i in 0 until array.length()) {
                        val msg = array.getJSONObject(i)
                        val id = msg.optString("").takeIf { it.isNotEmpty() } ?: msg.optString("")  // ✅ Extraer ID del mensaje
                        val text = msg.optString("text")
                        val senderId = msg.optString("senderId")
                        val type = msg.optString("type", "text")
                        
                        // Usar ruta como alternativa a imageUrl/audioUrl
                        val rutaValue: String? = if (msg.isNull("ruta")) null else msg.optString("ruta").takeIf { it.isNotEmpty() }
                        
                        val imageUrl = if (type == "image") {
                            msg.optString("imageUrl").takeIf { it.isNotEmpty() } ?: rutaValue
                        } else null
                        
                        val audioUrl = if (type == "audio") {
                            msg.optString("audioUrl").takeIf { it.isNotEmpty() } ?: rutaValue
                        } else null
                        
                        val durationMs = msg.optLong("durationMs", 0)
                        val creationTime = msg.optString("creationTime")  // ✅ Extraer timestamp del servidor
                        // Fields are mapped exactly as in onMessageReceived, including the ruta
                        // fallback for image and audio.
                        messages.add(SocketMessage(id, text, senderId, type, imageUrl, audioUrl, durationMs, creationTime))
                    }
                }
                
                Log.d("SocketManager", "✅ Historial cargado: ${messages.size} mensajes")
                
                // Ensure callback is called on main thread
                Handler(Looper.getMainLooper()).post {
                    callback(messages)
                }
            }
        }
    }

    // Generic event listener
    fun on(event: String, callback: (Array<Any>) -> Unit) {
        // Passes the raw argument array straight through on the socket thread. Listeners are added
        // without removal and are lost on disconnect().
        socket?.on(event) { args ->
            callback(args)
        }
    }

    /**
     * The room id is emitted as a bare string, not wrapped in a JSON object like the other
     * requests.
     */
    fun deleteChatRoom(chatRoomId: String) {
        Log.d("SocketManager", "🗑️ Solicitando eliminación de sala: $chatRoomId")
        socket?.emit("delete_chat_room", chatRoomId)
    }

    // --- Call Signaling Methods ---

    fun register(userId: String) {
        // Saved even when socket is null, so the connect handler can send it once a connection
        // exists.
        currentUserId = userId  // Guardar para reconexiones
        socket?.emit("register", userId)
    }

    /**
     * The offer text travels under signalData and the callee under userToCall; the callee receives
     * it through its own call_incoming listener.
     */
    fun emitCallOffer(offer: String, targetId: String, callerId: String) {
        val data = JSONObject().apply {
            put("signalData", offer)
            put("userToCall", targetId)
            put("callerId", callerId)
        }
        socket?.emit("call_user", data)
    }

    /**
     * The answer travels under "signal"; the caller side receives it through onCallAccepted.
     */
    fun emitCallAnswer(answer: String, targetId: String) {
        val data = JSONObject().apply {
            put("signal", answer)
            put("", targetId)
        }
        socket?.emit("answer_call", data)
    }

    /**
     * Sent under the same event name that onIceCandidateReceived listens on.
     */
    fun emitIceCandidate(candidate: String, targetId: String) {
        val data = JSONObject().apply {
            put("candidate", candidate)
            put("", targetId)
        }
        socket?.emit("ice_candidate", data)
    }

    /**
     * Passes the signal and the "from" id on the socket thread; each call adds another listener.
     */
    fun onCallIncoming(callback: (String, String) -> Unit) {
        socket?.on("call_incoming") { args ->
            if (args.isNotEmpty()) {
                val data = args[0] as JSONObject
                val signal = data.optString("signal")
                val fromId = data.optString("from")
                callback(signal, fromId)
            }
        }
    }

    fun onCallAccepted(callback: (String) -> Unit) {
        socket?.on("call_accepted") { args ->
            if (args.isNotEmpty()) {
                // The first argument is turned into text whatever its type, so a JSONObject
                // arrives as its JSON text.
                callback(args[0].toString())
            }
        }
    }

    fun onIceCandidateReceived(callback: (String) -> Unit) {
        socket?.on("ice_candidate") { args ->
            if (args.isNotEmpty()) {
                val data = args[0]
                // El servidor puede enviar directamente el objeto o dentro de un campo
                val candidate = if (data is JSONObject) data.optString("candidate") else data.toString()
                callback(candidate)
            }
        }
    }

    /**
     * Sent under the same event name that onCallEnded listens on.
     */
    fun emitEndCall(targetId: String) {
        val data = JSONObject().apply {
            put("", targetId)
        }
        socket?.emit("end_call", data)
    }

    fun onCallEnded(callback: () -> Unit) {
        // The event's payload is ignored; only the fact that it arrived is reported.
        socket?.on("end_call") {
            callback()
        }
    }

    // --- Trip Room Methods ---

    fun joinTrip(tripId: String, userId: String, role: String) {
        // joinTrip and leaveTrip send payloads with the same three fields; only the event name
        // differs.
        val data = JSONObject().apply {
            put("tripId", tripId)
            put("userId", userId)
            put("role", role)
        }
        socket?.emit("join_trip", data)
    }

    fun leaveTrip(tripId: String, userId: String, role: String) {
        val data = JSONObject().apply {
            put("tripId", tripId)
            put("userId", userId)
            put("role", role)
        }
        socket?.emit("leave_trip", data)
    }

    /**
     * The server receives the accepting driver's id and name together with the trip.
     */
    fun emitAcceptOffer(tripId: String, driverId: String, driverName: String) {
        val data = JSONObject().apply {
            put("tripId", tripId)
            put("driverId", driverId)
            put("driverName", driverName)
        }
        socket?.emit("accept_offer", data)
    }

    fun emitRejectOffer(tripId: String, driverId: String) {
        val data = JSONObject().apply {
            put("tripId", tripId)
            put("driverId", driverId)
        }
        socket?.emit("reject_offer", data)
    }

    /**
     * count is taken from the server's "count", not from the list length. Viewers without a
     * non-empty fotoPerfil are skipped, so {"count":3,"viewers":[{"fotoPerfil":"a"},{}]} gives (3,
     * ["a"]).
     */
    fun onViewerCountUpdate(callback: (Int, List<String>) -> Unit) {
        socket?.on("viewer_count_update") { args ->
            if (args.isNotEmpty()) {
                val data = args[0] as JSONObject
                val count = data.optInt("count", 0)
                val viewers = data.optJSONArray("viewers")
                val viewersList = mutableListOf<String>()

                viewers?.let {
                    for (i in 0 until it.length()) {
                        val foto = it.optJSONObject(i)?.optString("fotoPerfil")
                        if (!foto.isNullOrEmpty()) {
                            viewersList.add(foto)
                        }
                    }
                }

                callback(count, viewersList)
            }
        }
    }

    // --- Offer Methods ---

    fun onNewOffer(callback: (JSONObject) -> Unit) {
        // The offer object is handed over unparsed; reading its fields is left to the caller.
        socket?.on("new_offer") { args ->
            if (args.isNotEmpty()) {
                val data = args[0] as JSONObject
                callback(data)
            }
        }
    }

    // --- Driver Status & Location Methods ---

    fun onDriverStatusChanged(callback: (driverId: String, onlineStatus: Boolean, latitude: Double?, longitude: Double?, driverName: String?, photoUrl: String?, vehicleModel: String?) -> Unit) {
        // Only stores the callback. It works before connect(), because the listener reads this
        // field when each event arrives.
        Log.d(TAG, "📝 Registrando callback para driver_status_changed")
        driverStatusChangedCallback = callback
    }

    fun onDriverLocationUpdated(callback: (driverId: String, latitude: Double, longitude: Double) -> Unit) {
        Log.d(TAG, "📝 Registrando callback para driver_location_updated")
        // The callback fires only for updates that pass the driverId and non-zero position check
        // in the listener.
        driverLocationUpdatedCallback = callback
    }

    fun onAccountDeleted(callback: (phone: String, userId: String) -> Unit) {
        Log.d(TAG, "📝 Registrando callback para account_deleted")
        // Kept across disconnects, since only the listener is removed and setupAllListeners
        // attaches it again on connect.
        accountDeletedCallback = callback
    }

    // ==================== CHAT TEMPORAL ====================

    /**
     * Unirse a un chat temporal para un viaje específico
     */
    fun tempChatJoin(
        viajeId: String,
        senderId: String,
        senderName: String,
        senderRole: String,
        recipientName: String,
        recipientRole: String
    ) {
        // Sends both sides' names and roles so the server can set up the chat for viajeId.
        val data = JSONObject().apply {
            put("viajeId", viajeId)
            put("senderId", senderId)
            put("senderName", senderName)
            put("senderRole", senderRole)
            put("recipientName", recipientName)
            put("recipientRole", recipientRole)
        }
        socket?.emit("temp_chat_join", data)
        Log.d(TAG, "Unido al chat temporal para viaje $viajeId")
    }

    /**
     * Enviar mensaje en el chat temporal
     */
    fun sendTempChatMessage(
        senderId: String,
        senderName: String,
        senderRole: String,
        recipientName: String,
        recipientRole: String,
        text: String,
        viajeId: String,
        type: String = "text"
    ) {
        // Every field is sent, even empty ones, unlike sendMessage, which leaves out optional
        // fields.
        val data = JSONObject().apply {
            put("senderId", senderId)
            put("senderName", senderName)
            put("senderRole", senderRole)
            put("recipientName", recipientName)
            put("recipientRole", recipientRole)
            put("text", text)
            put("viajeId", viajeId)
            put("type", type)
        }
        socket?.emit("temp_chat_message", data)
        Log.d(TAG, "Mensaje temporal enviado: $text")
    }

    /**
     * Escuchar historial del chat temporal
     */
    fun onTempChatHistory(callback: (List<Map<String, Any>>) -> Unit) {
        // A missing "messages" array becomes an empty one, so the callback still receives an empty
        // list. Elements that are not objects are skipped through optJSONObject. Each call adds
        // another listener.
        socket?.on("temp_chat_history") { args ->
            if (args.isNotEmpty()) {
                val data = args[0] as? JSONObject ?: return@on
                val messagesArray = data.optJSONArray("messages") ?: JSONArray()
                val messages = mutableListOf<Map<String, Any>>()

                for (i in 0 until messagesArray.length()) {
                    val msgObj = messagesArray.optJSONObject(i)
                    if (msgObj != null) {
                        messages.add(mapOf(
                            "" to msgObj.optString(""),
                            "text" to msgObj.optString("text"),
                            "senderId" to msgObj.optString("senderId"),
                            "senderName" to msgObj.optString("senderName"),
                            "timestamp" to msgObj.optString("timestamp")
                        ))
                    }
                }
                callback(messages)
            }
        }
    }

    /**
     * Escuchar cuando se recibe un mensaje en el chat temporal
     */
    fun onTempChatMessageReceived(callback: (Map<String, Any>) -> Unit) {
        // Removing the old listener first keeps one handler, so each message reaches only the
        // newest callback.
        socket?.off("temp_chat_message_received")
        socket?.on("temp_chat_message_received") { args ->
            if (args.isNotEmpty()) {
                val data = args[0] as? JSONObject ?: return@on
                // Unlike the history maps, these include a "status" entry.
                val messageMap = mapOf(
                    "" to data.optString(""),
                    "text" to data.optString("text"),
                    "senderId" to data.optString("senderId"),
                    "senderName" to data.optString("senderName"),
                    "status" to data.optString("status"),
                    "timestamp" to data.optString("timestamp")
                )
                Log.d(TAG, "Mensaje temporal recibido: ${data.optString("text")}")
                callback(messageMap)
            }
        }
    }

    /**
     * Escuchar cuando un usuario se une al chat temporal
     */
    fun onTempChatUserJoined(callback: (userName: String) -> Unit) {
        // Listeners added here, like the two below, stack on repeated calls and are lost on
        // disconnect().
        socket?.on("temp_chat_user_joined") { args ->
            if (args.isNotEmpty()) {
                val data = args[0] as? JSONObject ?: return@on
                val userName = data.optString("userName")
                Log.d(TAG, "Usuario se unió al chat: $userName")
                callback(userName)
            }
        }
    }

    /**
     * Escuchar cuando el chat temporal está finalizando (antes de cerrar)
     */
    fun onTempChatEnding(callback: () -> Unit) {
        socket?.on("temp_chat_ending") {
            Log.d(TAG, "Chat temporal finalizando...")
            callback()
        }
    }

    /**
     * Escuchar cuando el chat temporal se ha cerrado (colección eliminada)
     */
    fun onTempChatClosed(callback: () -> Unit) {
        socket?.on("temp_chat_closed") {
            Log.d(TAG, "Chat temporal cerrado - colección eliminada")
            callback()
        }
    }

    /**
     * Finalizar el chat temporal para un viaje
     */
    fun tempChatFinalize(
        viajeId: String,
        nombreMototaxista: String,
        nombreCliente: String,
        estado: String = "finalizado"
    ) {
        // estado defaults to "finalizado" when the caller does not pass one.
        val data = JSONObject().apply {
            put("viajeId", viajeId)
            put("nombreMototaxista", nombreMototaxista)
            put("nombreCliente", nombreCliente)
            put("estado", estado)
        }
        socket?.emit("temp_chat_finalize", data)
        Log.d(TAG, "Chat temporal finalizado para viaje $viajeId")
    }

    /**
     * Salir del chat temporal
     */
    fun tempChatLeave(viajeId: String, userId: String, userName: String) {
        // Tells the server this user left; the chat itself is closed only through
        // tempChatFinalize.
        val data = JSONObject().apply {
            put("viajeId", viajeId)
            put("userId", userId)
            put("userName", userName)
        }
        socket?.emit("temp_chat_leave", data)
        Log.d(TAG, "Salida del chat temporal para viaje $viajeId")
    }

    // =====================================================
    // EVENTOS DE MOTOTAXISTAS EN LÍNEA
    // =====================================================

    /**
     * Configurar callback para recibir lista de mototaxistas en línea
     * Se ejecuta cuando se conecta al servidor o se solicita
     */
    fun onOnlineDriversList(callback: (List<Map<String, Any>>) -> Unit) {
        // The callback is first used when online_drivers_list next arrives, which the connect
        // handler requests on every connect.
        Log.d(TAG, "📝 Registrando callback para online_drivers_list")
        onlineDriversListCallback = callback
    }
}
