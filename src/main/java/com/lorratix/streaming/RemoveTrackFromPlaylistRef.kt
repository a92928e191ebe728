/*
 * Function value that forwards a playlist id and a track id to the view model's
 * removeTrackFromPlaylist call.
 */
package com.lorratix.streaming

internal class RemoveTrackFromPlaylistRef(private val vm: MainViewModel) : (String, String) -> Unit {
    override fun invoke(playlistId: String, trackId: String) =
        vm.removeTrackFromPlaylist(playlistId, trackId)
}
