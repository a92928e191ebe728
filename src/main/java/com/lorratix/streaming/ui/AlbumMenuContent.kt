/*
 * Renders the single entry of an album's dropdown menu. Choosing that entry sets the shared menu
 * flag to false and then passes the album's id to the removal callback.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.lorratix.streaming.i18n.tr
import com.lorratix.streaming.library.LibraryAlbum

private class AlbumMenuContent(
    private val menu: MutableState<Boolean>,
    private val onRemove: (String) -> Unit,
    private val album: LibraryAlbum,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The menu is closed before the removal callback runs, so it is already hidden whatever
        // that callback does.
        DropdownMenuItem(
            text = {
                Text(
                    text = tr("Remove from Library"),
                )
            },
            onClick = {
                menu.value = false
                onRemove(album.id)
            },
        )
    }
}
