/*
 * Shows the continue-listening feature as a grid item for the current track and passes the open
 * callback through unchanged.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyGridItemScope.NowPlayingBar(
    title: String,
    currentSubtitle: String?,
    currentArtworkUrl: String?,
    isPlaying: Boolean,
    expanded: Boolean,
    onOpenNowPlaying: () -> Unit,
) {
    // A null subtitle becomes an empty artist name, while a null artwork URL is passed on as null.
    ContinueListeningFeature(
        trackTitle = title,
        artistName = currentSubtitle ?: "",
        artworkUrl = currentArtworkUrl,
        isPlaying = isPlaying,
        expanded = expanded,
        onOpen = onOpenNowPlaying,
    )
}
