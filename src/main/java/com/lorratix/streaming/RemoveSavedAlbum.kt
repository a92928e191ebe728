/*
 * Callback that takes a saved album id and forwards it to the view model's removeSavedAlbum.
 */
package com.lorratix.streaming

class RemoveSavedAlbum(
    private val viewModel: MainViewModel,
) : (String) -> Unit {
    override fun invoke(id: String) {
        viewModel.removeSavedAlbum(id)
    }
}
