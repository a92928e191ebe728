/*
 * Binds one album to the open-album handler as a no-argument click callback.
 */
package com.lorratix.streaming.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.lorratix.streaming.data.Album

/**
 * Opens the album detail.
 */
@Composable
internal fun CatalogueOpenAlbumAction(album: Album, onAlbum: (Album) -> Unit): () -> Unit {
    // The lambda is rebuilt only when the handler or the album changes.
    return remember(onAlbum, album) { { onAlbum(album) } }
}
