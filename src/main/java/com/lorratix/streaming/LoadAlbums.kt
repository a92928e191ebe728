/*
 * Zero-argument callback asking the view model to load albums; the home screen uses it to retry.
 */
package com.lorratix.streaming

class LoadAlbums(
    private val viewModel: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.loadAlbums()
    }
}
