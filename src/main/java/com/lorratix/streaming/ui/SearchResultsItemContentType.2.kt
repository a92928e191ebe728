package com.lorratix.streaming.ui

import com.lorratix.streaming.data.Album

/**
 * Maps an index to the caller's content type for the album at that index.
 */
private class SearchResultsItemContentType(
    private val contentType: (Album) -> Any?,
    private val items: List<Album>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
