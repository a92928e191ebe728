/*
 * Draws one card in a lazy grid for the playlist at a given index of the list passed in. A tap on
 * the card goes to onOpen, a long press opens a menu whose single entry goes to onDelete, and the
 * Play button goes to onPlay with start index 0. Whether the menu is open is kept per card and
 * tied to the playlist id.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistPlay
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.lorratix.streaming.i18n.tr
import com.lorratix.streaming.library.LocalPlaylist

@OptIn(ExperimentalFoundationApi::class)
internal class PlaylistGridItemContent(
    private val items: List<LocalPlaylist>,
    private val onOpen: (LocalPlaylist) -> Unit,
    private val onPlay: (LocalPlaylist, Int) -> Unit,
    private val onDelete: (LocalPlaylist) -> Unit,
) {
    @Composable
    fun LazyGridItemScope.invoke(index: Int) {
        val item = items[index]
        // Keyed on item.id, so if a different playlist comes to this index the flag starts again
        // at false and an open menu does not carry over to it.
        var menuExpanded by remember(item.id) { mutableStateOf(false) }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(pristineSurfaceRaised)
                // A long press opens the delete menu.
                .combinedClickable(
                    onClick = { onOpen(item) },
                    onLongClick = { menuExpanded = true },
                    onLongClickLabel = tr("Delete playlist"),
                )
                .padding(18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // No content description, as the title text below already names the playlist.
            Icon(
            imageVector = Icons.AutoMirrored.Filled.PlaylistPlay,
            contentDescription = null,
                modifier = Modifier.size(34.dp),
                tint = pristineGold,
            )
            Spacer(Modifier.height(18.dp))
            Text(
                item.name,
                style = MaterialTheme.typography.titleLarge,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            DropdownMenu(
                expanded = menuExpanded,
                onDismissRequest = { menuExpanded = false },
            ) {
                // Resets the flag before onDelete runs, so the menu is closed whatever onDelete
                // then does to the list.
                DropdownMenuItem(
                    text = { Text(tr("Delete playlist")) },
                    onClick = {
                        menuExpanded = false
                        onDelete(item)
                    },
                )
            }
            // The track count is passed for %1$s, so a playlist holding 12 tracks passes 12.
            Text(
                tr("%1\$s tracks", item.tracks.size),
                color = pristineTextMuted,
            )
            Spacer(Modifier.height(12.dp))
            // Disabled for a playlist with no tracks, so this button never asks onPlay to start at
            // index 0 of an empty list.
            Button(
                onClick = { onPlay(item, 0) },
                enabled = item.tracks.isNotEmpty(),
            ) {
                Text(tr("Play"))
            }
        }
    }
}
