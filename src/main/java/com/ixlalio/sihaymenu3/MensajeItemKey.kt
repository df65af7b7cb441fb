package com.ixlalio.sihaymenu3

// Maps a list index to the key of the message at that position
class MensajeItemKey(
    private val key: (item: MessageData) -> Any,
    private val items: List<MessageData>
) : (Int) -> Any {
    /**
     * Throws if idx is outside items, so items must match the list size.
     */
    override fun invoke(idx: Int) =
        key.invoke(
            items[idx]
        )
}
