/*
 * Wraps the view model's album favourite toggle as an (Album) -> Unit callback, forwarding exactly
 * as AlbumFavouriteToggle1 does.
 */
package com.lorratix.streaming

import com.lorratix.streaming.data.Album

class AlbumFavouriteToggle2(
    private val viewModel: MainViewModel,
) : (Album) -> Unit {
    override fun invoke(album: Album) {
        viewModel.toggleAlbumFavourite(album)
    }
}
