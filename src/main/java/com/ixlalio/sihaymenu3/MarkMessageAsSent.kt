/*
 * Returns a coroutine block that sets the message to SENT after one second, then to READ two
 * seconds later.
 */
package com.ixlalio.sihaymenu3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

fun markMessageAsSent(
    newMessage: MessageData
): suspend CoroutineScope.() -> Unit = {
    delay(1000)
    newMessage.status = MessageStatus.SENT
    delay(2000)
    newMessage.status = MessageStatus.READ
}
