/*
 * Decides when a buffering watchdog should run during FLAC-first playback, and how long it waits
 * before falling back to MP3.
 */
package com.lorratix.streaming.playback

import androidx.media3.common.Player

object BufferingFallbackPolicy {
    const val STARTUP_TIMEOUT_MS = 15_000L
    const val REBUFFER_TIMEOUT_MS = 20_000L
    const val SEEK_TIMEOUT_MS = 25_000L

    /**
     * Every condition must hold: FLAC_THEN_MP3 resolved to FLAC, buffering while playback is
     * wanted, no suppression, and no player error.
     */
    internal fun shouldArm(
        preference: StreamPreference,
        resolvedFormat: StreamFormat,
        playbackState: Int,
        playWhenReady: Boolean,
        playbackSuppressionReason: Int,
        hasPlayerError: Boolean,
    ): Boolean =
        preference == StreamPreference.FLAC_THEN_MP3 &&
            resolvedFormat == StreamFormat.FLAC &&
            playbackState == Player.STATE_BUFFERING &&
            playWhenReady &&
            playbackSuppressionReason == Player.PLAYBACK_SUPPRESSION_REASON_NONE &&
            !hasPlayerError

    /**
     * A seek takes precedence, so followsSeek gives 25 s even after the player has reached ready.
     */
    fun timeoutMs(hasReachedReady: Boolean, followsSeek: Boolean): Long =
        when {
            followsSeek -> SEEK_TIMEOUT_MS
            hasReachedReady -> REBUFFER_TIMEOUT_MS
            else -> STARTUP_TIMEOUT_MS
        }
}
