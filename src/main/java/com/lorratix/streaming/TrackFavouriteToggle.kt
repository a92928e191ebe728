/*
 * Adapts the view model's one-argument toggleTrackFavourite into a (LibraryTrack) -> Unit
 * callback, which the library screen uses.
 */
package com.lorratix.streaming

import com.lorratix.streaming.library.LibraryTrack

class TrackFavouriteToggle(
    private val viewModel: MainViewModel,
) : (LibraryTrack) -> Unit {
    override fun invoke(track: LibraryTrack) {
        viewModel.toggleTrackFavourite(track)
    }
}
