/*
 * Renders one track row of a playlist dialog list and binds its play, remove and move callbacks to
 * the track's position in the playlist.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.lorratix.streaming.library.LibraryTrack
import com.lorratix.streaming.library.LocalPlaylist

// One row of the playlist's track list.
internal class PlaylistDialogTrackItem(
    private val items: List<LibraryTrack>,
    private val playlist: LocalPlaylist,
    private val onPlay: (Int) -> Unit,
    private val onRemoveTrack: (LibraryTrack) -> Unit,
    private val onMoveTrack: (Int, Int) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index addresses items, not playlist.tracks, so the playlist position is found
        // separately by matching id.
        val track = items[index]
        // Position of the track within the playlist, -1 if it is not there
        val position = playlist.tracks.indexOfFirst { it.id == track.id }
        // Each callback is remembered on its inputs so recompositions reuse it. Move up targets
        // position - 1 and move down position + 1, so position 2 moves to 1 or 3. Up is enabled
        // only past the first entry, and down only before the last.
        PlaylistTrackRow(
            track,
            remember(onPlay, position) { { onPlay(position) } },
            remember(onRemoveTrack, track) { { onRemoveTrack(track) } },
            remember(onMoveTrack, position) { { onMoveTrack(position, position - 1) } },
            remember(onMoveTrack, position) { { onMoveTrack(position, position + 1) } },
            position > 0,
            position < playlist.tracks.lastIndex
        )
    }
}
