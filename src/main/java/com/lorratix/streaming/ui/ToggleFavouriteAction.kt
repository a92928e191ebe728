/*
 * A zero-argument action that calls onToggleFavourite with its captured track every time it runs.
 */
package com.lorratix.streaming.ui

import com.lorratix.streaming.library.LibraryTrack

internal class ToggleFavouriteAction(
    private val onToggleFavourite: (LibraryTrack) -> Unit,
    private val track: LibraryTrack
) : () -> Unit {
    override fun invoke() {
        onToggleFavourite(track)
    }
}
