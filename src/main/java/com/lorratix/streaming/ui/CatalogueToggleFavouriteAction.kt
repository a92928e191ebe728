/*
 * Binds one album to the favourite-toggle handler as a no-argument callback, reused until either
 * changes.
 */
package com.lorratix.streaming.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.lorratix.streaming.data.Album

@Composable
internal fun CatalogueToggleFavouriteAction(album: Album, onToggleFavourite: (Album) -> Unit): () -> Unit {
    return remember(onToggleFavourite, album) { { onToggleFavourite(album) } }
}
