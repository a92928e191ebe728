/*
 * Function value that forwards a playlist id to the view model for deletion.
 */
package com.lorratix.streaming

private class DeletePlaylistRef(private val vm: MainViewModel) : (String) -> Unit {
    override fun invoke(playlistId: String) = vm.deletePlaylist(playlistId)
}
