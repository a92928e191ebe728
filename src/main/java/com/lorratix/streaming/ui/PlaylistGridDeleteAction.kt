/*
 * Supplies the delete entry of a playlist's menu: a click action and its translated label.
 */
package com.lorratix.streaming.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lorratix.streaming.i18n.tr
import com.lorratix.streaming.library.LocalPlaylist

internal class PlaylistGridDeleteAction(
    private val onDelete: (LocalPlaylist) -> Unit,
    private val playlist: LocalPlaylist,
    private val menuState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The menu flag is cleared before onDelete is called for the playlist.
        menuState.value = false
        onDelete(playlist)
    }
}

internal object PlaylistGridMenuText {
    @Composable
    operator fun invoke() {
        Text(text = tr("Delete playlist"))
    }
}
