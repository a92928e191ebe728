/*
 * Wraps an index-and-track key function as an index-only one, fetching the track from items by
 * index.
 */
package com.lorratix.streaming.ui

private class ItemsIndexedKey(
    private val key: (Int, PlayerUiTrack) -> Any,
    private val items: List<PlayerUiTrack>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
