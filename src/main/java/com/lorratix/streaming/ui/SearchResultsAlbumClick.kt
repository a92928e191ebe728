package com.lorratix.streaming.ui

import com.lorratix.streaming.data.Album

/**
 * Action for an album in the search results: invokes [onAlbum] with the
 * captured [album].
 */
internal class SearchResultsAlbumClick(
    private val onAlbum: (Album) -> Unit,
    private val album: Album,
) : () -> Unit {
    /**
     * Passes the album captured at construction, not whatever item sits at that position later.
     */
    override fun invoke() {
        onAlbum(album)
    }
}
