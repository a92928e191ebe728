package com.lorratix.streaming

class RenamePlaylist(
    private val viewModel: MainViewModel,
) : (String, String) -> Unit {
    /**
     * Forwards both strings to the view model in the order they arrive.
     */
    override fun invoke(p1: String, p2: String,) {
        viewModel.renamePlaylist(p1, p2)
    }
}
