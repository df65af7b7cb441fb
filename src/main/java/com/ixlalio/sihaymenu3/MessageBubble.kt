package com.ixlalio.sihaymenu3

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun MessageBubble(data: MessageData, onImageClick: () -> Unit, onLongClick: () -> Unit) {
    Text(data.text)
}
