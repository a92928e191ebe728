/*
 * Renders one album as the archive feature card in a grid cell. The extension function builds the
 * item from the album, the expanded flag and the callback, then invokes it with its receiver
 * scope.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.lorratix.streaming.data.Album

internal class FromTheArchiveItem(
    private val album: Album,
    private val expanded: Boolean,
    private val onAlbum: (Album) -> Unit,
) : @Composable (LazyGridItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope) {
        // Rebuilt only when onAlbum or album changes, so the card gets a stable open callback
        // bound to this album.
        val onClick = remember(onAlbum, album) {
            {
                onAlbum(album)
            }
        }
        FromTheArchiveFeature(
            album = album,
            expanded = expanded,
            onOpen = onClick,
        )
    }
}

@Composable
internal fun LazyGridItemScope.ArchiveCard(album: Album, expanded: Boolean, onAlbum: (Album) -> Unit) =
    FromTheArchiveItem(album, expanded, onAlbum)(this)
