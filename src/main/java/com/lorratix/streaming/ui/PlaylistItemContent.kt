/*
 * Draws the playlist at a given index of a lazy list as a full-width button. Clicking the button
 * passes that playlist's id to the selection callback.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import com.lorratix.streaming.library.LocalPlaylist

internal class PlaylistItemContent(
    private val items: List<LocalPlaylist>,
    private val onSelect: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within the bounds of items, or this lookup throws.
        val playlist = items[index]
        TextButton(
            onClick = { onSelect(playlist.id) },
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The weight gives the name the width left over after the track count, so a long name
            // is cut to one line with an ellipsis and the count stays visible.
            Text(
                text = playlist.name,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            Text(text = playlist.tracks.size.toString())
        }
    }
}
