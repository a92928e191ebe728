/*
 * Renders the album tile at a given grid index, with its favourite state and per-album click and
 * toggle callbacks. AlbumGridItem builds a new instance on each call and invokes it with its
 * receiver scope and the index.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.lorratix.streaming.data.Album

class ItemsGridContent(
    private val items: List<Album>,
    private val favouriteAlbumIds: Set<String>,
    private val onAlbum: (Album) -> Unit,
    private val onToggleFavourite: (Album) -> Unit,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val album = items[index]
        // Favourite state is a membership test on the album id, so an album whose id is not in the
        // set shows as not favourite.
        val isFavourite = album.id in favouriteAlbumIds
        // Each callback is remembered against its handler and the album, so the tile keeps the
        // same lambdas until either of them changes.
        val onClick = remember(onAlbum, album) {
            {
                onAlbum(album)
            }
        }
        val onToggle = remember(onToggleFavourite, album) {
            {
                onToggleFavourite(album)
            }
        }
        HomeAlbumTile(
            album = album,
            isFavourite = isFavourite,
            onClick = onClick,
            onToggleFavourite = onToggle,
        )
    }
}

@Composable
internal fun LazyGridItemScope.AlbumGridItem(
    items: List<Album>,
    index: Int,
    favouriteAlbumIds: Set<String>,
    onAlbum: (Album) -> Unit,
    onToggleFavourite: (Album) -> Unit,
) = ItemsGridContent(items, favouriteAlbumIds, onAlbum, onToggleFavourite)(this, index)
