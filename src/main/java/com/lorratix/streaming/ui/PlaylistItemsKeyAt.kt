package com.lorratix.streaming.ui

// Maps a list index to the key of the item at that position.
private class PlaylistItemsKeyAt(
    private val key: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {

    /**
     * Index must be within items; key should be unique per item.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
