/*
 * Turns the playback connection's PlayerState into an immutable snapshot the player screens
 * render, and maps a quality choice made in the player back to the stored preference.
 * toPlayerUiState copies fields across, translating Media3's integer playback and repeat constants
 * into the UI's own enums, and a non-null playbackError overrides whatever state the player
 * reports. PlayerUiState then derives the rest on each read: bar fractions, status text passed
 * through tr, and which primary button to show. The caller supplies the favourite flag and queue
 * visibility, since PlayerState does not carry them.
 */
package com.lorratix.streaming.ui

import androidx.media3.common.Player
import com.lorratix.streaming.i18n.tr
import com.lorratix.streaming.playback.PlaybackQualityPreference
import com.lorratix.streaming.playback.PlayerState
import com.lorratix.streaming.playback.PristineProgression
import com.lorratix.streaming.playback.PristineShuffle
import com.lorratix.streaming.playback.QueueItem
import java.util.Locale

/**
 * The defaults describe an empty, idle player, where currentQueueIndex of -1 means no queue
 * position.
 */
data class PlayerUiState(
    val currentTrack: PlayerUiTrack? = null,
    val isFavourite: Boolean = false,
    val queue: List<PlayerUiTrack> = emptyList(),
    val currentQueueIndex: Int = -1,
    val isPlaying: Boolean = false,
    val playWhenReady: Boolean = false,
    val playbackState: PlayerPlaybackState = PlayerPlaybackState.IDLE,
    val positionMs: Long = 0L,
    val bufferedPositionMs: Long = 0L,
    val durationMs: Long = 0L,
    val canSeek: Boolean = true,
    val canSkipPrevious: Boolean = false,
    val canSkipNext: Boolean = false,
    val isShuffleEnabled: Boolean = false,
    val repeatMode: PlayerRepeatMode = PlayerRepeatMode.OFF,
    val shuffleChoice: PristineShuffle = PristineShuffle.OFF,
    val progression: PristineProgression = PristineProgression.ALBUM,
    val audioQualityLabel: String = "FLAC",
    val qualityPreference: PlayerQualityPreference = PlayerQualityPreference.AUTO,
    val qualityNotice: String? = null,
    val errorMessage: String? = null,
    val isQueueVisible: Boolean = false
) {
    val hasMedia: Boolean
        get() = currentTrack != null

    // Falls back to the track's own duration while the player has not reported one yet.
    val effectiveDurationMs: Long
        get() = when {
            durationMs > 0L -> durationMs
            else -> currentTrack?.durationMs?.coerceAtLeast(0L) ?: 0L
        }

    /**
     * The division is done in Double and then clamped to 0..1, so a position of 90000 in 180000
     * gives 0.5, and a position past the end gives 1. A zero or negative total returns 0 instead
     * of dividing by zero.
     */
    val progressFraction: Float
        get() {
            val total = effectiveDurationMs
            if (total <= 0L) return 0f
            return (positionMs.toDouble() / total.toDouble())
                .toFloat()
                .coerceIn(0f, 1f)
        }

    /**
     * Follows the same rules as progressFraction, using the buffered position instead of the
     * playhead.
     */
    val bufferedFraction: Float
        get() {
            val total = effectiveDurationMs
            if (total <= 0L) return 0f
            return (bufferedPositionMs.toDouble() / total.toDouble())
                .toFloat()
                .coerceIn(0f, 1f)
        }

    val qualityPlaybackStatusLabel: String
        get() {
            // A label of " flac " becomes "FLAC", and a blank label becomes "AUDIO".
            val format = audioQualityLabel
                .trim()
                .uppercase(Locale.ROOT)
                .ifBlank { "AUDIO" }
            // Without media the suffix is empty, so the status reads "PLAYING" alone rather than
            // naming a format.
            val suffix = if (hasMedia) " $format" else ""
            return when (playbackState) {
                PlayerPlaybackState.READY -> {
                    // In READY, a playing track gives "PLAYING FLAC" and a paused one gives
                    // "PAUSED FLAC". READY with playWhenReady set but not playing, or with no
                    // media, falls through to "NOT PLAYING".
                    if (isPlaying) tr("PLAYING%1\$s", suffix)
                    else if (hasMedia && !playWhenReady) tr("PAUSED%1\$s", suffix)
                    else tr("NOT PLAYING")
                }
                PlayerPlaybackState.BUFFERING -> tr("BUFFERING%1\$s", suffix)
                PlayerPlaybackState.CONNECTING -> tr("CONNECTING%1\$s", suffix)
                PlayerPlaybackState.ENDED -> tr("FINISHED%1\$s", suffix)
                // An error drops the format suffix.
                PlayerPlaybackState.ERROR -> tr("PLAYBACK FAILED")
                PlayerPlaybackState.IDLE -> tr("NOT PLAYING")
            }
        }

    /**
     * For example, this yields the preference's controlLabel followed by " · BUFFERING MP3".
     */
    val qualityControlLabel: String
        get() = "${qualityPreference.controlLabel} · $qualityPlaybackStatusLabel"

    /**
     * The order of the checks matters. An error shows RETRY even when media is loaded, and ENDED
     * or no media shows PLAY. Otherwise the button follows playWhenReady rather than isPlaying, so
     * a track that is buffering while asked to play shows PAUSE.
     */
    internal val primaryPlaybackAction: PlayerPrimaryPlaybackAction
        get() = when {
            playbackState == PlayerPlaybackState.ERROR -> PlayerPrimaryPlaybackAction.RETRY
            playbackState == PlayerPlaybackState.ENDED || !hasMedia -> PlayerPrimaryPlaybackAction.PLAY
            playWhenReady -> PlayerPrimaryPlaybackAction.PAUSE
            else -> PlayerPrimaryPlaybackAction.PLAY
        }
}

/**
 * What the player screens show of the connection's state. The favourite flag and the queue sheet
 * belong to the host. A playback error shows as ERROR until the player is ready again; the
 * dismissible message is the connection's `error`.
 */
fun PlayerState.toPlayerUiState(isFavourite: Boolean = false, isQueueVisible: Boolean = false): PlayerUiState =
    PlayerUiState(
        currentTrack = current?.toPlayerUiTrack(),
        isFavourite = isFavourite,
        queue = queue.map { it.toPlayerUiTrack() },
        currentQueueIndex = currentIndex,
        isPlaying = isPlaying,
        playWhenReady = playWhenReady,
        playbackState = when {
            // The error is checked first, so ERROR wins even when the player itself reports ready.
            playbackError != null -> PlayerPlaybackState.ERROR
            playbackState == Player.STATE_BUFFERING -> PlayerPlaybackState.BUFFERING
            playbackState == Player.STATE_READY -> PlayerPlaybackState.READY
            playbackState == Player.STATE_ENDED -> PlayerPlaybackState.ENDED
            // Asked to play before the player has been prepared.
            playWhenReady -> PlayerPlaybackState.CONNECTING
            else -> PlayerPlaybackState.IDLE
        },
        positionMs = positionMs,
        bufferedPositionMs = bufferedPositionMs,
        durationMs = durationMs,
        canSeek = canSeek,
        canSkipPrevious = hasPrevious,
        canSkipNext = hasNext,
        isShuffleEnabled = shuffleEnabled,
        repeatMode = when (repeatMode) {
            // Any other repeat value becomes OFF.
            Player.REPEAT_MODE_ONE -> PlayerRepeatMode.ONE
            Player.REPEAT_MODE_ALL -> PlayerRepeatMode.ALL
            else -> PlayerRepeatMode.OFF
        },
        shuffleChoice = shuffleChoice,
        progression = progression,
        audioQualityLabel = audioQualityLabel,
        qualityPreference = when (qualityPreference) {
            // Mapping a stored preference into the player's quality choice uses an exhaustive
            // when, so adding an enum constant forces this mapping to be extended.
            PlaybackQualityPreference.AUTO -> PlayerQualityPreference.AUTO
            PlaybackQualityPreference.FLAC_ONLY -> PlayerQualityPreference.FLAC
            PlaybackQualityPreference.MP3_ONLY -> PlayerQualityPreference.MP3
        },
        qualityNotice = qualityNotice,
        errorMessage = error,
        isQueueVisible = isQueueVisible,
    )

/** The stored preference a quality choice in the player stands for. */
fun PlayerQualityPreference.toPlaybackQualityPreference(): PlaybackQualityPreference = when (this) {
    // This is the inverse of the mapping in toPlayerUiState, so a choice survives the round trip
    // unchanged.
    PlayerQualityPreference.AUTO -> PlaybackQualityPreference.AUTO
    PlayerQualityPreference.FLAC -> PlaybackQualityPreference.FLAC_ONLY
    PlayerQualityPreference.MP3 -> PlaybackQualityPreference.MP3_ONLY
}

/**
 * Each field is copied one-to-one, and the same conversion serves both the current track and every
 * queue entry.
 */
private fun QueueItem.toPlayerUiTrack(): PlayerUiTrack = PlayerUiTrack(
    id = id,
    title = title,
    artist = artist,
    album = album,
    artworkUrl = artworkUrl,
    durationMs = durationMs,
    trackNumber = trackNumber,
)
