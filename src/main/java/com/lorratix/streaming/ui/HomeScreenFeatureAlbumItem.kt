/*
 * Supplies per-index content for the new-albums list: the returned lambda takes the album at the
 * given index and renders a card with a bound open action.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.lorratix.streaming.data.Album

@Composable
private fun LazyItemScope.HomeScreenFeatureAlbumItem(
    items: List<Album>,
    albumWidth: Dp,
    onAlbum: (Album) -> Unit,
    index: Int,
) {
    // The index must be within items, otherwise the list lookup throws.
    val album = items[index]
    val onOpen = FeatureOpenAlbumAction(album, onAlbum)
    NewAtPristineCard(
        album = album,
        width = albumWidth,
        onOpen = onOpen,
    )
}

/**
 * Captures the list, the card width and the handler once; the list passes in each index when it
 * draws that item.
 */
internal fun NewAlbumsItemContent(
    items: List<Album>,
    albumWidth: Dp,
    onAlbum: (Album) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index -> HomeScreenFeatureAlbumItem(items, albumWidth, onAlbum, index) }
