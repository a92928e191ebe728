/*
 * Shows a titled grid of albums in adaptive columns. A header spans the full row, there is one
 * tile per album, and a message or spinner appears when the list is empty. The available width
 * picks the layout: at 720dp or more, cells, padding and spacing are all larger. Favourite state
 * is read from favoriteAlbumIds by album id, and every tile action goes out through the callbacks
 * with the tile's Album. loading and error only affect the screen while albums is empty.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.lorratix.streaming.data.Album
import com.lorratix.streaming.i18n.tr

// Collection grid: the releases of one contributor, with favourite and add-to-playlist on each
// tile. Leaving it is the activity's back.
@Composable
fun AlbumGridScreen(
    title: String,
    subtitle: String,
    albums: List<Album>,
    loading: Boolean,
    error: String?,
    favoriteAlbumIds: Set<String>,
    onAlbumClick: (Album) -> Unit,
    onToggleFavorite: (Album) -> Unit,
    onAddToPlaylist: (Album) -> Unit,
) {
    BoxWithConstraints(Modifier.fillMaxSize().background(pristineInk)) {
        // This is the same 720dp threshold that the Browse screen uses for its wide layout.
        val wide = maxWidth >= 720.dp; val pad = if (wide) 28.dp else 18.dp
        LazyVerticalGrid(
            columns = GridCells.Adaptive(if (wide) 172.dp else 154.dp),
            contentPadding = PaddingValues(start = pad, top = if (wide) 25.dp else 15.dp, end = pad, bottom = 34.dp),
            verticalArrangement = Arrangement.spacedBy(if (wide) 25.dp else 20.dp),
            horizontalArrangement = Arrangement.spacedBy(if (wide) 18.dp else 14.dp)
        ) {
            // maxLineSpan makes the header take a whole grid row, whatever the column count.
            item(span = { GridItemSpan(maxLineSpan) }) {
                Column {
                    Text(tr("Catalogue"), color = pristineGold, style = MaterialTheme.typography.labelMedium)
                    Text(title, color = pristineIvory, style = MaterialTheme.typography.headlineMedium, modifier = Modifier.semantics { heading() })
                    // The subtitle and the album count always appear together on one line. The
                    // count is albums.size, so it reads zero while nothing is loaded.
                    Text("$subtitle  •  ${tr("%1\$s albums", albums.size)}", color = pristineTextMuted, style = MaterialTheme.typography.bodySmall)
                }
            }
            // Items are keyed by album id, so ids must be unique in the list, because lazy grids
            // reject duplicate keys. Keys also keep each tile's state attached to its album when
            // the list changes.
            items(albums.size, key = { albums[it].id }) { index ->
                val album = albums[index]
                // The Box lets the playlist button sit on top of the tile, aligned to its
                // top-start corner.
                Box {
                    HomeAlbumTile(
                        album = album,
                        isFavourite = album.id in favoriteAlbumIds,
                        onClick = CatalogueOpenAlbumAction(album, onAlbumClick),
                        onToggleFavourite = CatalogueToggleFavouriteAction(album, onToggleFavorite)
                    )
                    // Mirrors the tile's favourite button in the opposite corner of the artwork.
                    IconButton(
                        onClick = { onAddToPlaylist(album) },
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(3.dp)
                            .size(48.dp)
                            .background(Color.Black.copy(alpha = 0.68f), CircleShape)
                    ) {
                        Icon(Icons.AutoMirrored.Filled.PlaylistAdd, contentDescription = tr("Add to playlist"), tint = Color.White, modifier = Modifier.size(22.dp))
                    }
                }
            }
            // The empty message appears only once loading has finished. A non-null error replaces
            // the default "No albums found" text.
            if (!loading && albums.isEmpty()) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Text(error ?: tr("No albums found"), color = pristineTextMuted, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(vertical = 54.dp))
                }
            }
        }
        // The spinner is drawn after the grid inside the same box, so it sits centred above the
        // header. It shows only while nothing is loaded yet, so a reload keeps the current tiles
        // visible.
        if (loading && albums.isEmpty()) CircularProgressIndicator(Modifier.align(Alignment.Center), color = pristineGold, strokeWidth = 2.dp)
    }
}
