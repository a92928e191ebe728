package com.lorratix.streaming.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorratix.streaming.data.Album

// Home screen: a grid with the hero, the now-playing bar, new albums, an archive pick,
// the album list and an empty or loading state.
@Composable
fun HomeScreen(
    albums: List<Album>, newAlbums: List<Album>, favouriteAlbumIds: Set<String>, currentTitle: String?, currentSubtitle: String?, currentArtworkUrl: String?, isPlaying: Boolean, loading: Boolean, error: String?, onOpenNowPlaying: () -> Unit, onAlbum: (Album) -> Unit, onToggleFavourite: (Album) -> Unit, onRetry: () -> Unit, modifier: Modifier=Modifier
) {
    val navigate = LocalAppDestinationHandler.current
    val newIds = newAlbums.asSequence().map { it.id }.toSet()
    // Oldest album that is not new (unknown years sort last), else the last album.
    val archive = albums.asSequence().filter(remember(newIds) { { album: Album -> album.id !in newIds } }).minByOrNull { it.year ?: Int.MAX_VALUE } ?: albums.lastOrNull()
    BoxWithConstraints(modifier.fillMaxSize()) {
        val wide = maxWidth >= 720.dp; val pad = if (wide) 28.dp else 18.dp; val cardWidth = if (wide) 174.dp else 154.dp
        Box(Modifier.fillMaxSize()) {
            // Example: 800dp wide leaves 744dp after padding, which fits (744 + 18) / (172 + 18) =
            // 4 columns.
            LazyVerticalGrid(columns = GridCells.Adaptive(if (wide) 172.dp else 154.dp), contentPadding = PaddingValues(start = pad, top = if (wide) 25.dp else 15.dp, end = pad, bottom = 34.dp), verticalArrangement = Arrangement.spacedBy(if (wide) 25.dp else 20.dp), horizontalArrangement = Arrangement.spacedBy(if (wide) 18.dp else 14.dp)) {
                // Full-line spans keep section rows one column wide whatever the column count.
                item(span = { GridItemSpan(maxLineSpan) }) { HomeHero(wide, navigate) }
                // The bar appears only with a title. The subtitle and artwork may still be null.
                currentTitle?.let { item(span = { GridItemSpan(maxLineSpan) }) { NowPlayingBar(it, currentSubtitle, currentArtworkUrl, isPlaying, wide, onOpenNowPlaying) } }
                if (newAlbums.isNotEmpty()) item(span = { GridItemSpan(maxLineSpan) }) { NewAlbumsRow(navigate, wide, newAlbums, cardWidth, onAlbum) }
                archive?.let { item(span = { GridItemSpan(maxLineSpan) }) { ArchiveCard(it, wide, onAlbum) } }
                item(span = { GridItemSpan(maxLineSpan) }) { AlbumsHeader(navigate) }
                if (albums.isNotEmpty()) {
                    item(span = { GridItemSpan(maxLineSpan) }) { AlbumsSectionTitle(albums, navigate) }
                    // Keys are album ids, so ids must be unique within albums, because duplicate
                    // keys make the lazy grid throw.
                    items(albums.size, key = { albums[it].id }) { index -> AlbumGridItem(albums, index, favouriteAlbumIds, onAlbum, onToggleFavourite) }
                }
                // The empty state waits until loading ends, so an error is shown only after a
                // failed load with no albums at all.
                if (!loading && albums.isEmpty() && newAlbums.isEmpty()) item(span = { GridItemSpan(maxLineSpan) }) { EmptyState(error, onRetry) }
            }
            // The spinner shows only while nothing is listed. Once either list has items, loading
            // continues without it.
            if (loading && albums.isEmpty() && newAlbums.isEmpty()) CircularProgressIndicator(Modifier.align(Alignment.Center), color = pristineGold, strokeWidth = 2.dp)
        }
    }
}
