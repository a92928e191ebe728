/*
 * Function value that passes a playlist id and the from and to track indices unchanged to the view
 * model's move call.
 */
package com.lorratix.streaming

internal class MovePlaylistTrackRef(private val vm: MainViewModel) :
    (String, Int, Int) -> Unit {
    override fun invoke(playlistId: String, fromTrackIndex: Int, toTrackIndex: Int) =
        vm.movePlaylistTrack(playlistId, fromTrackIndex, toTrackIndex)
}
