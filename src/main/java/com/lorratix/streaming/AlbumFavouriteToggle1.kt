/*
 * Adapts the view model's toggleAlbumFavourite into an (Album) -> Unit callback object.
 */
package com.lorratix.streaming

import com.lorratix.streaming.data.Album

class AlbumFavouriteToggle1(
    private val viewModel: MainViewModel,
) : (Album) -> Unit {
    override fun invoke(album: Album) {
        viewModel.toggleAlbumFavourite(album)
    }
}
