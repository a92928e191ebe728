package com.lorratix.streaming.ui

import com.lorratix.streaming.data.CatalogueSearchResults
import com.lorratix.streaming.data.Track

/**
 * Action for a track in the search results: invokes
 * `onPlayTrack(results.tracks, index)`.
 */
internal class SearchResultsPlayTrack(
    private val onPlayTrack: (List<Track>, Int) -> Unit,
    private val results: CatalogueSearchResults,
    private val index: Int,
) : () -> Unit {
    /**
     * Passes the whole track list plus this position, so playback can continue past the tapped
     * track.
     */
    override fun invoke() {
        onPlayTrack(results.tracks, index)
    }
}
