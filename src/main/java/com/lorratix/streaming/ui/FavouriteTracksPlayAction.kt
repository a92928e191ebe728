/*
 * A zero-argument action that captures a track list and an index and passes both unchanged to
 * onPlay on each call.
 */
package com.lorratix.streaming.ui

import com.lorratix.streaming.library.LibraryTrack

internal class FavouriteTracksPlayAction(
    private val onPlay: (List<LibraryTrack>, Int) -> Unit,
    private val tracks: List<LibraryTrack>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onPlay(tracks, index)
    }
}
