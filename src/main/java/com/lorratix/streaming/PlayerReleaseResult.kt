package com.lorratix.streaming

import androidx.compose.runtime.DisposableEffectResult
import com.lorratix.streaming.playback.PlayerConnection

/** Releases the player when the effect is disposed. */
class PlayerReleaseResult(private val player: PlayerConnection) : DisposableEffectResult {
    /**
     * Disposing the effect releases the player, so the effect owns its lifetime.
     */
    override fun dispose() = player.release()
}
