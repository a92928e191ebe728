/*
 * Maps a grid index to the key computed for that item.
 */
package com.lorratix.streaming.ui

private class PlaylistGridKeyOf(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
