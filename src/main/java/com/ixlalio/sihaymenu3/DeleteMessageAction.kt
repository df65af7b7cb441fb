/*
 * Returns a click callback that stores this message as the one awaiting deletion.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.runtime.MutableState

fun deleteMessageAction(
    msg: MessageData,
    messageToDelete: MutableState<MessageData?>
) = {
    messageToDelete.value = msg
}
