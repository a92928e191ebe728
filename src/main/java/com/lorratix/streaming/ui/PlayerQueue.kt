/*
 * Renders the playback queue from a PlayerUiState and reports user actions through a
 * PlayerUiCallbacks bundle, keeping only scroll position and menu-open flags as local state.
 * PristineQueueSheet hosts PristineQueueList in a modal bottom sheet; the list can also be placed
 * on its own, where it leaves out the close button by default. The list gives the queue size and
 * current index to a header, then draws each entry with QueueTrackRow, whose tap and menu actions
 * reach the callbacks as queue positions. The caller must apply moves, removals and clears and
 * pass back new state for the list to change. An empty queue shows a placeholder in place of the
 * list.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDownward
import androidx.compose.material.icons.rounded.ArrowUpward
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.RemoveCircleOutline
import androidx.compose.material.icons.rounded.Reorder
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorratix.streaming.i18n.tr
import com.lorratix.streaming.widget.widgetTime

/**
 * Bottom sheet showing the playback queue. Tapping a row plays it; the row menu moves or
 * removes the entry.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PristineQueueSheet(
    state: PlayerUiState,
    callbacks: PlayerUiCallbacks,
    modifier: Modifier = Modifier,
) {
    // Dismissing the sheet by swipe or scrim tap goes to the same onDismissQueue callback as the
    // header's close button.
    ModalBottomSheet(
        onDismissRequest = callbacks.onDismissQueue,
        modifier = modifier,
        containerColor = PlayerPalette.raised,
        contentColor = PlayerPalette.text,
        scrimColor = PlayerPalette.ink.copy(alpha = 0.76f),
        dragHandle = {
            Box(
                modifier = Modifier
                    .padding(top = 10.dp)
                    .width(42.dp)
                    .height(4.dp)
                    .clip(RoundedCornerShape(99.dp))
                    .background(PlayerPalette.divider.copy(alpha = 0.9f)),
            )
        },
    ) {
        // The list is capped at 82% of the available height. showDismiss is true here so the
        // header shows a close button inside the sheet.
        PristineQueueList(
            state = state,
            callbacks = callbacks,
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.82f)
                .navigationBarsPadding(),
            showDismiss = true,
        )
    }
}

/**
 * Draws the header, a divider, and either the track rows or the empty placeholder. Every row
 * action is reported by its index in state.queue, so the indices must match the list the caller
 * will change.
 */
@Composable
fun PristineQueueList(
    state: PlayerUiState,
    callbacks: PlayerUiCallbacks,
    modifier: Modifier = Modifier,
    showDismiss: Boolean = false,
) {
    val listState = rememberLazyListState()
    // Keyed on both the current index and the queue size, so the list scrolls again when playback
    // moves to another entry or when entries are added or removed.
    LaunchedEffect(state.currentQueueIndex, state.queue.size) {
        // Guards against out-of-range indices such as -1, or a stale index after the queue has
        // shrunk. For example, an index of 5 in a 3-item queue causes no scroll.
        if (state.currentQueueIndex in state.queue.indices) {
            listState.animateScrollToItem(state.currentQueueIndex)
        }
    }
    Column(modifier = modifier.background(PlayerPalette.raised)) {
        QueueHeader(
            queueSize = state.queue.size,
            currentIndex = state.currentQueueIndex,
            onClear = callbacks.onClearQueue,
            onDismiss = callbacks.onDismissQueue.takeIf { showDismiss },
        )
        HorizontalDivider(color = PlayerPalette.divider)
        if (state.queue.isEmpty()) {
            EmptyQueue(Modifier.fillMaxSize())
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
            ) {
                itemsIndexed(
                    state.queue,
                    key = { index, track -> "${track.id}-$index" },
                ) { index, track ->
                    QueueTrackRow(
                        track = track,
                        index = index,
                        isCurrent = index == state.currentQueueIndex,
                        canRemove = false,
                        queueSize = state.queue.size,
                        onClick = { callbacks.onPlayQueueItem(index) },
                        onMove = { target -> callbacks.onMoveQueueItem(index, target) },
                        onRemove = { callbacks.onRemoveQueueItem(index) },
                    )
                }
            }
        }
    }
}

/**
 * Shows the title, a position or count line, a Clear button when there is anything to clear, and a
 * close button only when onDismiss is non-null.
 */
@Composable
private fun QueueHeader(
    queueSize: Int,
    currentIndex: Int,
    onClear: () -> Unit,
    onDismiss: (() -> Unit)?,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, top = 10.dp, end = 8.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(tr("Up next"), color = PlayerPalette.text, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
            Text(
                text = if (currentIndex in 0 until queueSize) {
                    tr("Track %1\$s of %2\$s", currentIndex + 1, queueSize)
                } else {
                    tr("%1\$s tracks", queueSize)
                },
                color = PlayerPalette.textMuted,
                fontSize = 12.sp,
            )
        }
        if (queueSize > 0) {
            TextButton(onClick = onClear) { Text(tr("Clear")) }
        }
        if (onDismiss != null) {
            IconButton(onClick = onDismiss) { Icon(Icons.Rounded.Close, tr("Close queue")) }
        }
    }
}

/**
 * Draws one queue entry. A tap on the row runs onClick, and the overflow menu asks for a move to a
 * neighbouring position or a removal.
 */
@Composable
internal fun QueueTrackRow(
    track: PlayerUiTrack,
    index: Int,
    isCurrent: Boolean,
    canRemove: Boolean,
    queueSize: Int,
    onClick: () -> Unit,
    onMove: (Int) -> Unit,
    onRemove: () -> Unit,
) {
    // The menu flag is keyed on track id and index, so a row that shifts position starts with its
    // menu closed.
    var menuExpanded by remember(track.id, index) { mutableStateOf(false) }
    val description = if (isCurrent) {
        tr("Open now playing: %1\$s", track.title)
    } else {
        tr("Play %1\$s", track.title)
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .background(PlayerPalette.raised)
            .clickable(role = Role.Button, onClick = onClick)
            .semantics { contentDescription = description },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 2dp accent bar that is gold only on the current row. Elsewhere it matches the
        // background, which keeps every row the same width.
        Box(
            modifier = Modifier
                .width(2.dp)
                .fillMaxHeight()
                .background(if (isCurrent) PlayerPalette.gold else PlayerPalette.raised),
        )
        Box(modifier = Modifier.width(46.dp), contentAlignment = Alignment.Center) {
            if (isCurrent) {
                Icon(Icons.Rounded.GraphicEq, null, modifier = Modifier.size(20.dp), tint = PlayerPalette.gold)
            } else {
                // Uses the track's own number when it has one, otherwise its 1-based queue
                // position: index 0 with no track number shows "1".
                Text((track.trackNumber ?: index + 1).toString(), color = PlayerPalette.textMuted, fontSize = 13.sp)
            }
        }
        Column(modifier = Modifier.weight(1f).padding(vertical = 12.dp)) {
            Text(track.title, color = if (isCurrent) PlayerPalette.gold else PlayerPalette.text, fontSize = 14.sp, fontWeight = if (isCurrent) FontWeight.SemiBold else FontWeight.Normal, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // Falls back to the composer when the artist is blank. When both are blank, the second
            // line is left out.
            val artist = track.artist.ifBlank { track.composer }
            if (artist.isNotBlank()) {
                Text(artist, color = PlayerPalette.textMuted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // Null, zero and negative durations all hide the duration label.
        track.durationMs?.takeIf { it > 0L }?.let {
            Text(formatPlayerDuration(it), modifier = Modifier.padding(horizontal = 5.dp), color = PlayerPalette.textMuted, fontSize = 12.sp)
        }
        Box(contentAlignment = Alignment.TopStart) {
            IconButton(onClick = { menuExpanded = true }) {
                Icon(Icons.Rounded.MoreVert, contentDescription = tr("Queue actions for %1\$s", track.title))
            }
            DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }, containerColor = PlayerPalette.panelBright) {
                DropdownMenuItem(
                    text = { Text(tr("Move up")) },
                    onClick = { menuExpanded = false; onMove(index - 1) },
                    leadingIcon = { Icon(Icons.Rounded.ArrowUpward, null) },
                    enabled = index > 0,
                )
                DropdownMenuItem(
                    text = { Text(tr("Move down")) },
                    onClick = { menuExpanded = false; onMove(index + 1) },
                    leadingIcon = { Icon(Icons.Rounded.ArrowDownward, null) },
                    enabled = index < queueSize - 1,
                )
                DropdownMenuItem(
                    text = { Text(tr("Remove from queue")) },
                    onClick = { menuExpanded = false; onRemove() },
                    leadingIcon = { Icon(Icons.Rounded.RemoveCircleOutline, null) },
                )
            }
        }
    }
    // The divider is inset 48dp, which lines it up with the text column after the 2dp bar and the
    // 46dp number column.
    HorizontalDivider(modifier = Modifier.padding(start = 48.dp), color = PlayerPalette.divider.copy(alpha = 0.75f))
}

/**
 * Fills the space the list would use and centres an icon, a heading and a hint inside it.
 */
@Composable
private fun EmptyQueue(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Rounded.Reorder, null, modifier = Modifier.size(44.dp), tint = PlayerPalette.textMuted.copy(alpha = 0.55f))
        Spacer(Modifier.size(12.dp))
        Text(tr("Your queue is empty"), color = PlayerPalette.text, fontWeight = FontWeight.Medium)
        Text(tr("Choose an album or track to start listening."), modifier = Modifier.padding(top = 5.dp), color = PlayerPalette.textMuted, fontSize = 13.sp)
    }
}

/** Elapsed time as the widget shows it: "2:05", or "1:02:05" from an hour upward. */
fun formatPlayerDuration(durationMs: Long): String = durationMs.widgetTime()
