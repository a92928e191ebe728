package com.lorratix.streaming.ui

import com.lorratix.streaming.data.Album

/**
 * Maps an index to the caller's key for the album at that index.
 */
private class SearchResultsItemKey(
    private val key: (Album) -> Any,
    private val items: List<Album>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
