/*
 * Two-argument callback forwarding a playlist id and new name to the view model's renamePlaylist.
 */
package com.lorratix.streaming

class RenamePlaylist(
    private val viewModel: MainViewModel,
) : (String, String) -> Unit {
    override fun invoke(id: String, name: String) {
        viewModel.renamePlaylist(id, name)
    }
}
