/*
 * Holds an immutable snapshot of player state. Its defaults describe an idle, disconnected player
 * with an empty queue and no current index (-1). Derived properties work out navigation
 * availability, the ended state and a clamped progress fraction from the stored fields.
 */
package com.lorratix.streaming.playback

import androidx.media3.common.Player

data class PlayerState(
    val connected: Boolean = false,
    val queue: List<QueueItem> = emptyList(),
    val currentIndex: Int = -1,
    val current: QueueItem? = null,
    val isPlaying: Boolean = false,
    val playWhenReady: Boolean = false,
    val isBuffering: Boolean = false,
    val playbackState: Int = Player.STATE_IDLE,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val bufferedPositionMs: Long = 0L,
    val repeatMode: Int = Player.REPEAT_MODE_OFF,
    val shuffleEnabled: Boolean = false,
    val shuffleChoice: PristineShuffle = PristineShuffle.OFF,
    val progression: PristineProgression = PristineProgression.ALBUM,
    val canSeek: Boolean = false,
    val previousMediaItemAvailable: Boolean = false,
    val nextMediaItemAvailable: Boolean = false,
    val audioQualityLabel: String = "FLAC",
    val qualityPreference: PlaybackQualityPreference = PlaybackQualityPreference.AUTO,
    val qualityNotice: String? = null,
    val playbackError: String? = null,
    val error: String? = null,
) {
    /**
     * Previous is offered even without a previous item when the track is seekable and past three
     * seconds. For example, positionMs 4000 with canSeek true gives true, while 3000 does not.
     */
    val hasPrevious: Boolean
        get() = current != null && (previousMediaItemAvailable || (canSeek && positionMs > 3_000L))

    val hasNext: Boolean get() = current != null && nextMediaItemAvailable

    val isEnded: Boolean get() = playbackState == Player.STATE_ENDED

    /**
     * For example, 30000 of 120000 ms gives 0.25. A zero or negative duration gives 0, and a
     * position past the duration clamps to 1.
     */
    val progress: Float
        get() =
            if (durationMs > 0L) {
                (positionMs.toFloat() / durationMs.toFloat()).coerceIn(0f, 1f)
            } else {
                0f
            }
}
