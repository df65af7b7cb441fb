package com.ixlalio.sihaymenu3

// Maps a list index to the content type of the message at that position
class MensajeItemContentType(
    private val contentType: (item: MessageData) -> Any?,
    private val items: List<MessageData>
) : (Int) -> Any? {
    /**
     * Same index rule as the key lookup: idx must be valid for items.
     */
    override fun invoke(idx: Int) =
        contentType.invoke(
            items[idx]
        )
}
