package com.lorratix.streaming.ui

import com.lorratix.streaming.playback.PristineProgression
import com.lorratix.streaming.playback.PristineShuffle

/**
 * What the mini player, the full-screen player and the queue ask for. Every action defaults to
 * doing nothing, so previews and partial hosts pass only what they handle.
 */
class PlayerUiCallbacks(
    val onOpenPlayer: () -> Unit = {},
    val onClosePlayer: () -> Unit = {},
    val onTogglePlayPause: () -> Unit = {},
    val onPrevious: () -> Unit = {},
    val onNext: () -> Unit = {},
    val onSeekTo: (Long) -> Unit = {},
    val onSeekBy: (Long) -> Unit = {},
    val onShuffleChoice: (PristineShuffle) -> Unit = {},
    val onProgression: (PristineProgression) -> Unit = {},
    val onQualityPreference: (PlayerQualityPreference) -> Unit = {},
    val onRetry: () -> Unit = {},
    val onToggleFavourite: () -> Unit = {},
    val onOpenQueue: () -> Unit = {},
    val onDismissQueue: () -> Unit = {},
    val onClearQueue: () -> Unit = {},
    val onPlayQueueItem: (Int) -> Unit = {},
    val onMoveQueueItem: (Int, Int) -> Unit = { _, _ -> },
    val onRemoveQueueItem: (Int) -> Unit = {},
)
