package com.lorratix.streaming.ui

// Maps a grid index to the content type of the item at that position.
private class AlbumItemsContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {

    /**
     * Index must be within items, otherwise indexing throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
