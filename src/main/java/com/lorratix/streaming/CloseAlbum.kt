/*
 * Zero-argument callback that closes the open album through the view model.
 */
package com.lorratix.streaming

class CloseAlbum(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.closeAlbum()
    }
}
