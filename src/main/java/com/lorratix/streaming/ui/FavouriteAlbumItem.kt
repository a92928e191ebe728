/*
 * Draws one cell of a favourite-albums grid as a callable object that holds the album list and two
 * callbacks. Each call to invoke renders the album at the given index as artwork, title and an
 * optional artist line. A tap passes the album to onOpen. A long press only opens a dropdown menu,
 * and choosing its single remove item passes the album's id to onRemove.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.lorratix.streaming.i18n.tr

@OptIn(ExperimentalFoundationApi::class)
internal class FavouriteAlbumItem(
    private val items: List<com.lorratix.streaming.library.LibraryAlbum>,
    private val onOpen: (com.lorratix.streaming.library.LibraryAlbum) -> Unit,
    private val onRemove: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must be within items, or this lookup throws, so the grid's item count has to
        // match this list.
        val album = items[index]
        // Keyed on the album id, so if this slot later shows a different album the menu state
        // starts closed instead of carrying over.
        var menuOpen by remember(album.id) { mutableStateOf(false) }
        // The whole column is the click target. The long-click label gives the long press a spoken
        // description for accessibility services.
        Column(
            modifier = Modifier
                .combinedClickable(
                    onLongClickLabel = tr("Remove from Library"),
                    onLongClick = { menuOpen = true },
                    onClick = { onOpen(album) }
                )
        ) {
            // A square, width-filling, cropped image; the raised-surface background shows behind
            // it while loading or when nothing loads.
            AsyncImage(
                model = album.artworkUrl,
                contentDescription = album.title,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(pristineSurfaceRaised),
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.height(8.dp))
            Text(album.title, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // A blank artist (empty or whitespace) drops the line entirely, so cells can differ in
            // height.
            if (album.artist.isNotBlank()) {
                Text(album.artist, color = pristineTextMuted, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // Dismissing the menu only closes it and removes nothing.
            DropdownMenu(
                expanded = menuOpen,
                onDismissRequest = { menuOpen = false }
            ) {
                // Closes the menu before calling onRemove with the album id, and the caller does
                // the actual removal.
                DropdownMenuItem(
                    text = { Text(tr("Remove from Library")) },
                    leadingIcon = { Icon(Icons.Default.Delete, null) },
                    onClick = {
                        menuOpen = false
                        onRemove(album.id)
                    }
                )
            }
        }
    }
}
