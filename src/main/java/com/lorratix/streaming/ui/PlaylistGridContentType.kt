/*
 * Maps a grid index to the content type of that item.
 */
package com.lorratix.streaming.ui

private class PlaylistGridContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
