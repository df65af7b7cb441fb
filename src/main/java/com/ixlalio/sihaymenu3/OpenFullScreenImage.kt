/*
 * Returns a click callback that selects this message for full-screen image display.
 */
package com.ixlalio.sihaymenu3

import androidx.compose.runtime.MutableState

fun openFullScreenImage(
    msg: MessageData,
    fullScreenImage: MutableState<MessageData?>
) = {
    fullScreenImage.value = msg
}
