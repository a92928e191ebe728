package com.lorratix.streaming.widget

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
     * Pause shows whenever playback is requested, including during buffering, so the button
     * mirrors intent rather than actual audio output.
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
     * Normalises text for the widget. The title falls back to a localised placeholder when it is
     * empty after repair, and every field is capped in length.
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
