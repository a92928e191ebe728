/*
 * Holds a snapshot of media playback for a widget and turns it into display text. Raw fields live
 * in the data class, and its derived getters hand them to the top-level helpers for progress,
 * subtitle, status and elapsed labels. safeForDisplay cleans text, the artwork URL and negative
 * times before anything is stored or shown. toWidgetPlaybackPhase maps Media3 Player state ints
 * onto the widget's own phase values.
 */
package com.lorratix.streaming.widget

import androidx.media3.common.Player
import com.lorratix.streaming.data.CatalogueMetadataTextRepair
import com.lorratix.streaming.i18n.tr

data class WidgetPlaybackState(
    val hasMedia: Boolean = false,
    val title: String = "Pristine Classical",
    val artist: String = "",
    val album: String = "",
    val artworkUrl: String? = null,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val phase: WidgetPlaybackPhase = WidgetPlaybackPhase.IDLE,
    val isPlaying: Boolean = false,
    val playWhenReady: Boolean = false,
    val quality: String = "",
    val canGoPrevious: Boolean = false,
    val canGoNext: Boolean = false,
) {
    /**
     * Pause is shown whenever playback is requested and the phase is active, so BUFFERING with
     * playWhenReady still shows pause even though isPlaying is false.
     */
    val showPause: Boolean
        get() = hasMedia &&
            playWhenReady &&
            phase != WidgetPlaybackPhase.IDLE &&
            phase != WidgetPlaybackPhase.ENDED &&
            phase != WidgetPlaybackPhase.ERROR

    val progress: Int
        get() = widgetProgress(positionMs, durationMs)

    val subtitle: String
        get() = widgetSubtitle(artist, album)

    val status: String
        get() = widgetStatusLabel(hasMedia, phase, isPlaying, playWhenReady, quality)

    val elapsed: String
        get() = widgetElapsedLabel(positionMs, durationMs)

    /**
     * Text is repaired and trimmed before the length cap. A blank title falls back to a translated
     * placeholder. Artwork survives only if it starts with https after trimming and truncation;
     * otherwise it becomes null.
     */
    fun safeForDisplay(): WidgetPlaybackState {
        val safeTitle = CatalogueMetadataTextRepair
            .repair(title)
            .trim()
            .ifBlank { tr("Unknown track") }
            .take(MAX_WIDGET_TEXT_LENGTH)
        return copy(
            title = safeTitle,
            artist = CatalogueMetadataTextRepair.repair(artist).trim().take(MAX_WIDGET_TEXT_LENGTH),
            album = CatalogueMetadataTextRepair.repair(album).trim().take(MAX_WIDGET_TEXT_LENGTH),
            artworkUrl = artworkUrl
                ?.trim()
                ?.take(MAX_WIDGET_URL_LENGTH)
                ?.takeIf { it.startsWith("https://", ignoreCase = true) },
            positionMs = positionMs.coerceAtLeast(0L),
            durationMs = durationMs.coerceAtLeast(0L),
            quality = quality.trim().uppercase().take(MAX_QUALITY_LENGTH),
        )
    }

    private companion object {
        const val MAX_QUALITY_LENGTH = 16
        const val MAX_WIDGET_TEXT_LENGTH = 1_024
        const val MAX_WIDGET_URL_LENGTH = 8_192
    }
}

const val WIDGET_PROGRESS_MAX = 1_000

/**
 * Position is clamped into 0..duration before dividing, e.g. 90_000 of 360_000 ms gives 0.25 ×
 * 1000 = 250, and any overshoot gives 1000; zero or negative duration avoids division and returns
 * 0.
 */
internal fun widgetProgress(positionMs: Long, durationMs: Long): Int {
    if (durationMs <= 0L) return 0
    return ((positionMs.coerceIn(0L, durationMs).toDouble() / durationMs.toDouble()) * WIDGET_PROGRESS_MAX)
        .toInt()
        .coerceIn(0, WIDGET_PROGRESS_MAX)
}

/**
 * Blank parts are dropped and identical artist and album collapse, so "X" and "X" yield "X". If
 * nothing remains, a translated prompt is returned.
 */
internal fun widgetSubtitle(artist: String, album: String): String {
    return listOf(artist.trim(), album.trim())
        .filter { it.isNotBlank() }
        .distinct()
        .joinToString(" • ")
        .ifBlank { tr("Open Pristine to choose music") }
}

internal fun widgetStatusLabel(
    hasMedia: Boolean,
    phase: WidgetPlaybackPhase,
    isPlaying: Boolean,
    playWhenReady: Boolean,
    quality: String,
): String {
    if (!hasMedia) return tr("READY TO LISTEN")
    // Branch order matters: error, buffering and ended override isPlaying, and playWhenReady
    // without isPlaying reads as starting.
    val state = when {
        phase == WidgetPlaybackPhase.ERROR -> tr("NEEDS ATTENTION")
        phase == WidgetPlaybackPhase.BUFFERING -> tr("BUFFERING")
        phase == WidgetPlaybackPhase.ENDED -> tr("FINISHED")
        isPlaying -> tr("PLAYING")
        playWhenReady -> tr("STARTING")
        else -> tr("PAUSED")
    }
    // Quality is appended only when non-blank, e.g. "PLAYING • FLAC".
    return listOfNotNull(state, quality.trim().uppercase().ifBlank { null }).joinToString(" • ")
}

internal fun widgetElapsedLabel(positionMs: Long, durationMs: Long): String {
    if (durationMs <= 0L) return ""
    return "${positionMs.coerceIn(0L, durationMs).widgetTime()} / ${durationMs.widgetTime()}"
}

/**
 * Negative values count as zero. Example: 3_725_000 ms is 3725 s, giving "1:02:05", while 65_000
 * ms gives "1:05" without an hours field.
 */
internal fun Long.widgetTime(): String {
    val totalSeconds = coerceAtLeast(0L) / 1_000L
    val hours = totalSeconds / 3_600L
    val minutes = (totalSeconds % 3_600L) / 60L
    val seconds = totalSeconds % 60L
    return if (hours > 0) "%d:%02d:%02d".format(hours, minutes, seconds) else "%d:%02d".format(minutes, seconds)
}

/**
 * Every unmatched int, including Player.STATE_IDLE, becomes IDLE, so ERROR is never produced here.
 */
internal fun Int.toWidgetPlaybackPhase(): WidgetPlaybackPhase {
    return when (this) {
        Player.STATE_BUFFERING -> WidgetPlaybackPhase.BUFFERING
        Player.STATE_READY -> WidgetPlaybackPhase.READY
        Player.STATE_ENDED -> WidgetPlaybackPhase.ENDED
        else -> WidgetPlaybackPhase.IDLE
    }
}
