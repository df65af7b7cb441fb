package com.ixlalio.sihaymenu3

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.ixlalio.sihaymenu3.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Removes the message held in messageToDelete from messages and clears the holder; a message
 * without an id is only dropped locally, with no backend call.
 */
suspend fun deleteSelectedMessage(
    messageToDelete: MutableState<MessageData?>,
    messages: SnapshotStateList<MessageData>
) {
    // 🔹 Si el mensaje NO tiene id (solo local), borrarlo inmediatamente
    if (messageToDelete.value?.id == null) {
        withContext(Dispatchers.Main) {
            messages.remove(messageToDelete.value)
            messageToDelete.value = null
        }
        return
    }

    // 🔹 Primero: intenta borrar en el backend
    try {
        RetrofitClient.service.deleteMessage(messageToDelete.value!!.id!!)
    } catch (e: Exception) {
        e.printStackTrace()
        // On a backend failure the local list and the holder stay unchanged, so the message
        // remains visible.
        return // ⚠️ si no se pudo borrar en backend, no tocamos la lista local
    }

    // 🔹 Segundo: si el backend respondió bien, borrar en local
    try {
        withContext(Dispatchers.Main) {
            messages.remove(messageToDelete.value)
            messageToDelete.value = null
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
