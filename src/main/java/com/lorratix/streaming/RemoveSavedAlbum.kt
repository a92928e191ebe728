package com.lorratix.streaming

/**
 * Passes the string argument unchanged to the view model's saved-album removal.
 */
class RemoveSavedAlbum(
    private val viewModel: MainViewModel,
) : (String) -> Unit {
    override fun invoke(p1: String,) {
        viewModel.removeSavedAlbum(p1)
    }
}
