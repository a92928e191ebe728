/*
 * Wraps a player connection as a function value that hands a given track to its playNext call.
 */
package com.lorratix.streaming

import com.lorratix.streaming.data.Track
import com.lorratix.streaming.playback.PlayerConnection

private class PlayNextRef(private val player: PlayerConnection) : (Track) -> Unit {
    override fun invoke(track: Track) = player.playNext(track)
}
