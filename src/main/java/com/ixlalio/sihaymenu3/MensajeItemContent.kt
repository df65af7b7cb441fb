/*
 * Renders one lazy-list row by taking the message at index and passing it to MessageBubble,
 * together with the handlers that openFullScreenImage and deleteMessageAction build for that
 * message.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun LazyItemScope.MensajeItemContent(
    items: List<MessageData>,
    index: Int,
    fullScreenImage: MutableState<MessageData?>,
    messageToDelete: MutableState<MessageData?>
) {
    // index must lie within items, or this throws.
    val data = items[index]
    MessageBubble(
        data,
        openFullScreenImage(data, fullScreenImage),
        deleteMessageAction(data, messageToDelete)
    )
}
