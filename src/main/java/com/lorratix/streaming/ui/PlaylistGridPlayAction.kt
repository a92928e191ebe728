/*
 * Click action that plays the playlist from track index 0, doing nothing when the playlist has no
 * tracks.
 */
package com.lorratix.streaming.ui

import com.lorratix.streaming.library.LocalPlaylist

private class PlaylistGridPlayAction(
    private val playlist: LocalPlaylist,
    private val onPlay: (LocalPlaylist, Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (playlist.tracks.isNotEmpty()) {
            onPlay(playlist, 0)
        }
    }
}
