package com.lorratix.streaming.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.QueueMusic
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.Forward10
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.material.icons.rounded.Replay10
import androidx.compose.material.icons.rounded.Shuffle
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.lorratix.streaming.i18n.tr
import com.lorratix.streaming.playback.PristineProgression
import com.lorratix.streaming.playback.PristineShuffle

/**
 * Now Playing: artwork, seeking, transport, the shuffle and "What plays next?" choices, quality,
 * and the queue sheet while the state says it is open.
 */
@Composable
fun FullScreenPlayer(
    state: PlayerUiState,
    callbacks: PlayerUiCallbacks = PlayerUiCallbacks(),
    modifier: Modifier = Modifier,
) {
    BackHandler(onBack = callbacks.onClosePlayer)
    val track = state.currentTrack
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(PlayerPalette.ink)
            .systemBarsPadding()
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = callbacks.onClosePlayer) {
                Icon(Icons.Rounded.KeyboardArrowDown, tr("Close now playing"), tint = PlayerPalette.text)
            }
            Text(
                tr("NOW PLAYING"),
                Modifier.weight(1f),
                color = PlayerPalette.gold,
                style = MaterialTheme.typography.labelSmall,
                letterSpacing = 1.7.sp,
                textAlign = TextAlign.Center,
            )
            IconButton(onClick = callbacks.onOpenQueue) {
                Icon(Icons.AutoMirrored.Rounded.QueueMusic, tr("Open queue"), tint = PlayerPalette.text)
            }
        }
        Column(
            Modifier.widthIn(max = 520.dp).fillMaxWidth().padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            PlayerArtwork(track, Modifier.padding(vertical = 16.dp).fillMaxWidth().aspectRatio(1f))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(
                        track?.title ?: tr("Nothing playing"),
                        color = PlayerPalette.text,
                        style = MaterialTheme.typography.headlineSmall,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                    track?.subtitle()?.let {
                        Text(it, color = PlayerPalette.textMuted, style = MaterialTheme.typography.bodyMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                }
                if (track != null) {
                    IconButton(onClick = callbacks.onToggleFavourite) {
                        Icon(
                            if (state.isFavourite) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder,
                            if (state.isFavourite) tr("Remove track favourite") else tr("Favourite track"),
                            tint = PlayerPalette.gold,
                        )
                    }
                }
            }
            SeekBar(state, callbacks.onSeekTo)
            Row(
                Modifier.fillMaxWidth().padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TransportButton(Icons.Rounded.Replay10, tr("Replay 10 seconds"), state.canSeek && state.hasMedia) { callbacks.onSeekBy(-SEEK_STEP_MS) }
                TransportButton(Icons.Rounded.SkipPrevious, tr("Previous track"), state.canSkipPrevious, callbacks.onPrevious)
                PrimaryPlaybackButton(state, callbacks, 64)
                TransportButton(Icons.Rounded.SkipNext, tr("Next track"), state.canSkipNext, callbacks.onNext)
                TransportButton(Icons.Rounded.Forward10, tr("Forward 10 seconds"), state.canSeek && state.hasMedia) { callbacks.onSeekBy(SEEK_STEP_MS) }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                ModeChoice(
                    icon = Icons.Rounded.Shuffle,
                    heading = tr("Shuffle"),
                    options = PristineShuffle.entries,
                    selected = state.shuffleChoice,
                    label = { tr(it.label) },
                    onSelect = callbacks.onShuffleChoice,
                )
                ModeChoice(
                    icon = Icons.Rounded.Repeat,
                    heading = tr("What plays next?"),
                    options = PristineProgression.entries,
                    selected = state.progression,
                    label = { tr(it.label) },
                    onSelect = callbacks.onProgression,
                )
            }
            QualityControl(state, callbacks.onQualityPreference)
            state.qualityNotice?.let {
                Text(tr(it), Modifier.padding(top = 4.dp), color = PlayerPalette.goldSoft, style = MaterialTheme.typography.labelSmall, textAlign = TextAlign.Center)
            }
            state.errorMessage?.let { message ->
                Surface(Modifier.fillMaxWidth().padding(vertical = 12.dp), shape = RoundedCornerShape(8.dp), color = PlayerPalette.errorPanel) {
                    Row(Modifier.padding(start = 16.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(tr(message), Modifier.weight(1f), color = PlayerPalette.text, style = MaterialTheme.typography.bodySmall)
                        TextButton(onClick = callbacks.onRetry) { Text(tr("Retry")) }
                    }
                }
            }
            Spacer(Modifier.height(24.dp))
        }
    }
    if (state.isQueueVisible) {
        PristineQueueSheet(state, callbacks)
    }
}

/** The compact player above the navigation: tap to open Now Playing; play/pause and next. */
@Composable
fun MiniPlayer(
    state: PlayerUiState,
    callbacks: PlayerUiCallbacks = PlayerUiCallbacks(),
    wideLayout: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val track = state.currentTrack
    Surface(modifier.fillMaxWidth(), color = PlayerPalette.raised, contentColor = PlayerPalette.text) {
        Column {
            LinearProgressIndicator(
                progress = { state.progressFraction },
                modifier = Modifier.fillMaxWidth().height(2.dp),
                color = PlayerPalette.gold,
                trackColor = PlayerPalette.divider,
                drawStopIndicator = {},
            )
            Row(Modifier.padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .clickable(enabled = track != null, role = Role.Button, onClick = callbacks.onOpenPlayer)
                        .semantics { if (track != null) contentDescription = tr("Open now playing: %1\$s", track.title) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    PlayerArtwork(track, Modifier.size(44.dp))
                    Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
                        Text(
                            track?.title ?: tr("Nothing playing"),
                            color = PlayerPalette.text,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        val status = when (state.playbackState) {
                            PlayerPlaybackState.CONNECTING -> tr("Connecting…")
                            PlayerPlaybackState.BUFFERING -> tr("Buffering…")
                            PlayerPlaybackState.ERROR -> tr("Playback failed")
                            PlayerPlaybackState.ENDED -> tr("Finished")
                            else -> track?.subtitle()
                        }
                        status?.let {
                            Text(it, color = PlayerPalette.textMuted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
                if (wideLayout) {
                    TransportButton(Icons.Rounded.SkipPrevious, tr("Previous track"), state.canSkipPrevious, callbacks.onPrevious)
                }
                PrimaryPlaybackButton(state, callbacks, 40)
                TransportButton(Icons.Rounded.SkipNext, tr("Next track"), state.canSkipNext, callbacks.onNext)
            }
        }
    }
}

private const val SEEK_STEP_MS = 10_000L

private fun PlayerUiTrack.subtitle(): String? =
    listOf(artist.ifBlank { composer }, album).filter { it.isNotBlank() }.distinct().joinToString(" · ").ifBlank { null }

@Composable
private fun PlayerArtwork(track: PlayerUiTrack?, modifier: Modifier) {
    Box(
        modifier.clip(RoundedCornerShape(6.dp)).background(PlayerPalette.panel),
        contentAlignment = Alignment.Center,
    ) {
        if (track?.artworkUrl == null) {
            Icon(Icons.Rounded.MusicNote, tr("No artwork available"), tint = PlayerPalette.textMuted)
        } else {
            AsyncImage(
                model = track.artworkUrl,
                contentDescription = tr("Artwork for %1\$s", track.title),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

@Composable
private fun SeekBar(state: PlayerUiState, onSeekTo: (Long) -> Unit) {
    // While the thumb is dragged it follows the finger; the seek is sent once, on release.
    var dragged by remember { mutableStateOf<Float?>(null) }
    val fraction = dragged ?: state.progressFraction
    val duration = state.effectiveDurationMs
    Slider(
        value = fraction,
        onValueChange = { dragged = it },
        onValueChangeFinished = {
            dragged?.let { onSeekTo((it * duration).toLong()) }
            dragged = null
        },
        enabled = state.canSeek && state.hasMedia && duration > 0L,
        colors = SliderDefaults.colors(
            thumbColor = PlayerPalette.gold,
            activeTrackColor = PlayerPalette.gold,
            inactiveTrackColor = PlayerPalette.divider,
        ),
    )
    val position = (fraction * duration).toLong()
    Row(Modifier.fillMaxWidth()) {
        Text(formatPlayerDuration(position), Modifier.weight(1f), color = PlayerPalette.textMuted, fontSize = 12.sp)
        Text("-" + formatPlayerDuration(duration - position), color = PlayerPalette.textMuted, fontSize = 12.sp)
    }
}

@Composable
private fun TransportButton(icon: ImageVector, description: String, enabled: Boolean, onClick: () -> Unit) {
    IconButton(onClick = onClick, enabled = enabled) {
        Icon(icon, description, tint = if (enabled) PlayerPalette.text else PlayerPalette.textMuted.copy(alpha = 0.4f))
    }
}

@Composable
private fun PrimaryPlaybackButton(state: PlayerUiState, callbacks: PlayerUiCallbacks, sizeDp: Int) {
    val action = state.primaryPlaybackAction
    FilledIconButton(
        onClick = if (action == PlayerPrimaryPlaybackAction.RETRY) callbacks.onRetry else callbacks.onTogglePlayPause,
        modifier = Modifier.size(sizeDp.dp),
        enabled = state.hasMedia,
        shape = CircleShape,
        colors = IconButtonDefaults.filledIconButtonColors(containerColor = PlayerPalette.gold, contentColor = PlayerPalette.ink),
    ) {
        Icon(
            when (action) {
                PlayerPrimaryPlaybackAction.PLAY -> Icons.Rounded.PlayArrow
                PlayerPrimaryPlaybackAction.PAUSE -> Icons.Rounded.Pause
                PlayerPrimaryPlaybackAction.RETRY -> Icons.Rounded.Refresh
            },
            action.contentDescription,
        )
    }
}

/** A mode button showing the current choice; the menu lists every choice under its heading. */
@Composable
private fun <T> ModeChoice(
    icon: ImageVector,
    heading: String,
    options: List<T>,
    selected: T,
    label: (T) -> String,
    onSelect: (T) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        TextButton(onClick = { expanded = true }, modifier = Modifier.semantics { contentDescription = "$heading: ${label(selected)}" }) {
            Icon(icon, null, Modifier.size(18.dp), tint = PlayerPalette.gold)
            Spacer(Modifier.width(6.dp))
            Text(label(selected), color = PlayerPalette.text, fontSize = 13.sp)
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }, containerColor = PlayerPalette.panelBright) {
            Text(heading, Modifier.padding(horizontal = 16.dp, vertical = 8.dp), color = PlayerPalette.gold, style = MaterialTheme.typography.labelMedium)
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(label(option), fontWeight = if (option == selected) FontWeight.SemiBold else FontWeight.Normal) },
                    onClick = {
                        expanded = false
                        onSelect(option)
                    },
                    modifier = Modifier.semantics {
                        if (option == selected) contentDescription = tr("%1\$s · selected", label(option))
                    },
                )
            }
        }
    }
}

@Composable
private fun QualityControl(state: PlayerUiState, onSelect: (PlayerQualityPreference) -> Unit) {
    var open by remember { mutableStateOf(false) }
    TextButton(
        onClick = { open = true },
        modifier = Modifier.semantics { contentDescription = tr("Playback quality: %1\$s. Change quality", state.qualityControlLabel) },
    ) {
        Text(state.qualityControlLabel, color = PlayerPalette.gold, style = MaterialTheme.typography.labelMedium, letterSpacing = 1.2.sp)
    }
    if (!open) return
    val options = listOf(
        QualityOption(PlayerQualityPreference.AUTO, tr("Auto"), tr("FLAC first; continues in MP3 when the connection needs it")),
        QualityOption(PlayerQualityPreference.FLAC, "FLAC", tr("Lossless only; best on a strong connection")),
        QualityOption(PlayerQualityPreference.MP3, "MP3", tr("Lower bandwidth; best for mobile data")),
    )
    AlertDialog(
        onDismissRequest = { open = false },
        containerColor = PlayerPalette.raised,
        title = { Text(tr("Playback quality"), color = PlayerPalette.text) },
        text = {
            Column {
                Text(tr("Auto is recommended. Changing quality keeps your place in the track."), color = PlayerPalette.textMuted, fontSize = 13.sp)
                options.forEach { option ->
                    val selected = option.preference == state.qualityPreference
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .selectable(selected = selected, role = Role.RadioButton) {
                                open = false
                                if (!selected) onSelect(option.preference)
                            }
                            .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = selected, onClick = null, colors = RadioButtonDefaults.colors(selectedColor = PlayerPalette.gold))
                        Column(Modifier.padding(start = 12.dp)) {
                            Text(option.label, color = PlayerPalette.text, fontWeight = FontWeight.Medium)
                            Text(option.description, color = PlayerPalette.textMuted, fontSize = 12.sp)
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { open = false }) { Text(tr("Done")) } },
    )
}
