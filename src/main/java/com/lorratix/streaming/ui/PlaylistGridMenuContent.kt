/*
 * Builds the dropdown contents for one playlist card. It holds a single entry labelled by
 * PlaylistGridMenuText, and that entry runs a PlaylistGridDeleteAction when clicked.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.lorratix.streaming.library.LocalPlaylist

private class PlaylistGridMenuContent(
    private val menuState: MutableState<Boolean>,
    private val onDelete: (LocalPlaylist) -> Unit,
    private val playlist: LocalPlaylist,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        DropdownMenuItem(
            text = { PlaylistGridMenuText() },
            onClick = remember(menuState, onDelete, playlist) {
                PlaylistGridDeleteAction(
                    onDelete = onDelete,
                    playlist = playlist,
                    menuState = menuState
                )
            }
        )
    }
}
