package com.lorratix.streaming.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.lorratix.streaming.data.Album

/**
 * Opens an album from the “New at Pristine” feature blocks.
 */
@Composable
internal fun FeatureOpenAlbumAction(album: Album, onAlbum: (Album) -> Unit): () -> Unit {
    // Keyed on album and onAlbum, so each feature card keeps its own stable open action.
    return remember(onAlbum, album) { { onAlbum(album) } }
}
