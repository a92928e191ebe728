/*
 * Renders one queue row for a lazy list: it reads the track at the given index, marks it current
 * when that index equals the state's current queue index, and routes click, move and remove
 * actions to the callbacks.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class PristineQueueItemContent(
    private val items: List<PlayerUiTrack>,
    private val state: PlayerUiState,
    private val callbacks: PlayerUiCallbacks
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = this.items[index]
        val isActive = index == this.state.currentQueueIndex
        val isPlaying = index == this.state.currentQueueIndex && this.state.isPlaying
        // Queue size is read from state.queue rather than from items.
        val itemCount = this.state.queue.size
        // Each callback captures this row's index, so click, move and remove act on the position
        // the row had when it was composed.
        QueueTrackRow(
            track = item,
            index = index,
            isCurrent = isActive,
            canRemove = false,
            queueSize = itemCount,
            onClick = { this.callbacks.onPlayQueueItem(index) },
            onMove = { destination -> this.callbacks.onMoveQueueItem(index, destination) },
            onRemove = { this.callbacks.onRemoveQueueItem(index) },
        )
    }
}
