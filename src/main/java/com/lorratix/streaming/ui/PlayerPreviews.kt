/*
 * Renders the full-screen and mini players as previews, all fed one fixed three-track queue and
 * one mid-track state. Each preview wraps its player in PlayerPreviewTheme, which builds a dark
 * Material scheme from PlayerPalette. The three full-screen previews differ only in device width,
 * height and density.
 */
package com.lorratix.streaming.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

/**
 * The track durations of 152_000, 242_000 and 148_000 ms read as 2:32, 4:02 and 2:28.
 */
private val previewQueue =
    listOf(
        PlayerUiTrack(
            id = "1",
            title = "Cello Suite No. 1 in G major, BWV 1007: I. Prélude",
            artist = "János Starker",
            album = "Bach: Suites for Solo Cello (1957–59)",
            composer = "Johann Sebastian Bach",
            durationMs = 152_000,
            trackNumber = 1
        ),
        PlayerUiTrack(
            id = "2",
            title = "Cello Suite No. 1 in G major, BWV 1007: II. Allemande",
            artist = "János Starker",
            album = "Bach: Suites for Solo Cello (1957–59)",
            composer = "Johann Sebastian Bach",
            durationMs = 242_000,
            trackNumber = 2
        ),
        PlayerUiTrack(
            id = "3",
            title = "Cello Suite No. 1 in G major, BWV 1007: III. Courante",
            artist = "János Starker",
            album = "Bach: Suites for Solo Cello (1957–59)",
            composer = "Johann Sebastian Bach",
            durationMs = 148_000,
            trackNumber = 3
        )
    )

/**
 * currentTrack is the queue's first element, which agrees with currentQueueIndex = 0. isPlaying,
 * playWhenReady and READY together describe active playback. positionMs 68_000 is 1:08 into the
 * state's own durationMs of 142_000 (2:22).
 */
private val previewState =
    PlayerUiState(
        currentTrack = previewQueue.first(),
        queue = previewQueue,
        currentQueueIndex = 0,
        isPlaying = true,
        playWhenReady = true,
        playbackState = PlayerPlaybackState.READY,
        positionMs = 68_000,
        durationMs = 142_000,
        audioQualityLabel = "FLAC"
    )

/**
 * The scheme is built inside a composable because the PlayerPalette getters can only be read
 * during composition. Only five roles are set, so every other role, error included, keeps its dark
 * default.
 */
@Composable
private fun PlayerPreviewTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = PlayerPalette.gold,
            background = PlayerPalette.ink,
            onBackground = PlayerPalette.text,
            surface = PlayerPalette.raised,
            onSurface = PlayerPalette.text
        ),
        content = content
    )
}

/** Handset baseline. */
@Preview(device = "spec:width=360dp,height=800dp,dpi=420", showBackground = true, backgroundColor = 0xFF080809)
@Composable
private fun PhonePlayerPreview() {
    // Every preview passes the same previewState, so the screens change only in size and density.
    PlayerPreviewTheme {
        FullScreenPlayer(previewState)
    }
}

/** Samsung compact density. */
@Preview(device = "spec:width=412dp,height=892dp,dpi=420", showBackground = true, backgroundColor = 0xFF080809)
@Composable
private fun SamsungCompactPlayerPreview() {
    PlayerPreviewTheme {
        FullScreenPlayer(previewState)
    }
}

/** Wide layout. */
@Preview(device = "spec:width=900dp,height=1280dp,dpi=320", showBackground = true, backgroundColor = 0xFF080809)
@Composable
private fun TabletPlayerPreview() {
    PlayerPreviewTheme {
        FullScreenPlayer(previewState)
    }
}

/**
 * With no device spec, the default preview size applies; the background value matches the other
 * previews.
 */
@Preview(showBackground = true, backgroundColor = 0xFF080809)
@Composable
private fun MiniPlayerPreview() {
    PlayerPreviewTheme {
        MiniPlayer(previewState)
    }
}
