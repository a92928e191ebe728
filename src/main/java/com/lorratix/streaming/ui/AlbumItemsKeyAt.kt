package com.lorratix.streaming.ui

// Maps a grid index to the key of the item at that position.
private class AlbumItemsKeyAt(
    private val key: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {

    /**
     * Index must be within items; keys should be unique per item.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
