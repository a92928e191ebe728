/*
 * Renders one album's detail page as a single lazy column: a header item with artwork, titles and
 * an action row, a "Programme" heading, then one row per track. The screen keeps no playback or
 * favourite state of its own. It reads the album, PlayerState and the favourite id set, and
 * reports every action upward through the callbacks. Track plays pass the track's index in
 * album.tracks, while queue, favourite and playlist actions pass the Track itself. Its only local
 * state is the prose derived from the album, two dialog flags saved per album id, and one menu
 * flag per row. The About and notes dialogs are drawn after the list and appear only while their
 * flag is set and their prose exists.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lorratix.streaming.data.Album
import com.lorratix.streaming.data.CatalogueDescriptionText
import com.lorratix.streaming.data.Track
import com.lorratix.streaming.data.TrackTitleFormatter
import com.lorratix.streaming.i18n.tr
import com.lorratix.streaming.playback.PlayerState

// Album detail: artwork and titles, Play album, favourite and playlist actions, the release prose,
// and the programme of tracks with the current one marked. Leaving it is the activity's back.
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AlbumDetailScreen(
    album: Album,
    playback: PlayerState,
    isAlbumFavourite: Boolean,
    favoriteTrackIds: Set<String>,
    onPlay: () -> Unit,
    onPlayTrack: (Int) -> Unit,
    onPlayNext: (Track) -> Unit,
    onAddToQueue: (Track) -> Unit,
    onToggleTrackFavorite: (Track) -> Unit,
    onAddTrackToPlaylist: (Track) -> Unit,
    onAddAlbumToPlaylist: () -> Unit,
    onToggleAlbumFavorite: () -> Unit,
) {
    // Markup is converted once per album; a summary with no visible text counts as absent.
    val prose = remember(album.summary, album.notes) {
        // The block reruns only when summary or notes change, so recomposition from playback
        // updates does not redo the conversion. A note is kept only if its converted content is
        // not blank, so the notes button and dialog never show a label with nothing under it.
        AlbumDisplayProse(
            summary = CatalogueDescriptionText.toDisplayText(album.summary).takeIf { it.isNotBlank() },
            notes = album.notes
                .map { AlbumDisplayNote(it.id, it.label, CatalogueDescriptionText.toDisplayText(it.content)) }
                .filter { it.content.isNotBlank() }
        )
    }
    // Both flags are saveable, so an open dialog survives rotation and process restore. Because
    // they are keyed on album.id, showing a different album in the same place starts with both
    // dialogs closed.
    var showAbout by rememberSaveable(album.id) { mutableStateOf(false) }
    var showNotes by rememberSaveable(album.id) { mutableStateOf(false) }

    // Header, heading and tracks are items of one list, so the whole page scrolls together and
    // only visible track rows are composed.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(pristineInk),
        contentPadding = PaddingValues(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 34.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        item {
            // widthIn comes before fillMaxWidth, so the header takes the full width on phones but
            // stops at 820dp on wide screens. Track rows use the same cap to line up with it.
            Column(Modifier.widthIn(max = 820.dp).fillMaxWidth()) {
                ArchiveArtwork(album.artworkUrl, tr("Artwork for %1\$s", album.title), Modifier.size(220.dp))
                Spacer(Modifier.size(16.dp))
                // The catalogue code line appears only when the code is present and not blank;
                // otherwise the title sits directly under the artwork spacer.
                album.catalogueCode?.takeIf(String::isNotBlank)?.let {
                    Text(it, color = pristineGold, style = MaterialTheme.typography.labelMedium)
                }
                Text(
                    text = album.title,
                    color = pristineIvory,
                    style = MaterialTheme.typography.headlineMedium,
                    modifier = Modifier.semantics { heading() }
                )
                if (album.artist.isNotBlank()) {
                    Text(album.artist, color = pristineTextMuted, style = MaterialTheme.typography.bodyLarge)
                }
                // Null entries are dropped before joining. For example, year 1954 with 12 tracks
                // gives "1954  •  " followed by the translated "12 tracks", while an album with no
                // year shows only the count and no separator.
                Text(
                    text = listOfNotNull(album.year?.toString(), tr("%1\$s tracks", album.tracks.size)).joinToString("  •  "),
                    color = pristineTextMuted,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = 4.dp)
                )
                FlowRow(
                    modifier = Modifier.padding(top = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.Center
                ) {
                    // The button is disabled for an album with no tracks, so onPlay is never
                    // called from here for an empty programme.
                    Button(onClick = onPlay, enabled = album.tracks.isNotEmpty()) {
                        Icon(Icons.Default.PlayArrow, contentDescription = null)
                        Spacer(Modifier.width(6.dp))
                        Text(tr("Play album"))
                    }
                    // Both the icon and its spoken description follow isAlbumFavourite. The flip
                    // only shows after the caller updates that flag in response to
                    // onToggleAlbumFavorite.
                    IconButton(onClick = onToggleAlbumFavorite) {
                        Icon(
                            imageVector = if (isAlbumFavourite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                            contentDescription = if (isAlbumFavourite) tr("Remove from favourites") else tr("Add to favourites"),
                            tint = pristineGold
                        )
                    }
                    TextButton(onClick = onAddAlbumToPlaylist) {
                        Icon(Icons.AutoMirrored.Filled.PlaylistAdd, contentDescription = null)
                        Spacer(Modifier.width(6.dp))
                        Text(tr("Add to playlist"))
                    }
                    // Each button appears under the same condition that later guards its dialog,
                    // so a tap always opens a dialog with content.
                    if (prose.summary != null) TextButton(onClick = { showAbout = true }) { Text(tr("About")) }
                    if (prose.notes.isNotEmpty()) TextButton(onClick = { showNotes = true }) { Text(tr("Booklet & notes")) }
                }
            }
        }
        item {
            Box(Modifier.padding(top = 14.dp)) { SectionHeading(tr("Programme")) }
        }
        // Rows are not keyed, so state is tied to list position. The index passed to onPlayTrack
        // is the 0-based place in album.tracks, while position is the 1-based number shown to the
        // user.
        items(album.tracks.size) { index ->
            val track = album.tracks[index]
            // The current mark compares ids. With nothing playing, current is null and no row is
            // marked. A track id that appears twice in the album marks both rows.
            AlbumTrackRow(
                track = track,
                position = index + 1,
                isCurrent = playback.current?.id == track.id,
                isFavourite = track.id in favoriteTrackIds,
                onPlay = { onPlayTrack(index) },
                onPlayNext = { onPlayNext(track) },
                onAddToQueue = { onAddToQueue(track) },
                onToggleFavourite = { onToggleTrackFavorite(track) },
                onAddToPlaylist = { onAddTrackToPlaylist(track) }
            )
        }
    }

    // This repeats the null check, so a flag left set cannot open an empty About dialog.
    if (showAbout && prose.summary != null) {
        AlbumProseDialog(tr("About this release"), onDone = { showAbout = false }) {
            Text(prose.summary, style = MaterialTheme.typography.bodyMedium)
        }
    }
    if (showNotes && prose.notes.isNotEmpty()) {
        AlbumProseDialog(tr("Release notes"), onDone = { showNotes = false }) {
            // Each note shows its label above its content, and the top padding on the label
            // separates one note from the next.
            prose.notes.forEach { note ->
                Text(note.label, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 8.dp))
                Text(note.content, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

@Composable
private fun AlbumProseDialog(title: String, onDone: () -> Unit, content: @Composable () -> Unit) {
    // Tapping outside, pressing back and pressing Done all call onDone, which is the caller's way
    // to clear its flag; the dialog stays until that happens.
    AlertDialog(
        onDismissRequest = onDone,
        confirmButton = { TextButton(onClick = onDone) { Text(tr("Done")) } },
        title = { Text(title) },
        text = { Column(Modifier.verticalScroll(rememberScrollState())) { content() } }
    )
}

// One programme row: a tap plays from this track; "Track options" holds the queue, favourite and
// playlist actions.
@Composable
private fun AlbumTrackRow(
    track: Track,
    position: Int,
    isCurrent: Boolean,
    isFavourite: Boolean,
    onPlay: () -> Unit,
    onPlayNext: () -> Unit,
    onAddToQueue: () -> Unit,
    onToggleFavourite: () -> Unit,
    onAddToPlaylist: () -> Unit,
) {
    // The flag is plain remember keyed on track.id. The menu closes if the row at this position
    // starts showing another track, and it does not survive rotation.
    var menuOpen by remember(track.id) { mutableStateOf(false) }
    // The clickable comes before the padding, so the tap area includes the 6dp above and below the
    // text.
    Row(
        modifier = Modifier
            .widthIn(max = 820.dp)
            .fillMaxWidth()
            .clickable(onClick = onPlay)
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 36dp slot keeps titles aligned whether it holds a number or the playing icon.
        Box(Modifier.width(36.dp), contentAlignment = Alignment.CenterStart) {
            if (isCurrent) {
                Icon(Icons.Rounded.GraphicEq, contentDescription = tr("Currently playing"), tint = pristineGold, modifier = Modifier.size(18.dp))
            } else {
                // The catalogue trackNumber wins when present. For example, a track at index 2
                // with no number shows "3".
                Text("${track.trackNumber ?: position}", color = pristineTextMuted, style = MaterialTheme.typography.labelMedium)
            }
        }
        // weight(1f) gives the title column all width left after the number slot, the heart and
        // the menu button, so long titles wrap or ellipsize instead of pushing the button out.
        Column(Modifier.weight(1f)) {
            Text(
                text = TrackTitleFormatter.format(track.title, track.trackNumber, position),
                color = if (isCurrent) pristineGold else pristineIvory,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            if (track.artist.isNotBlank()) {
                Text(track.artist, color = pristineTextMuted, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // The small heart only marks a favourite; toggling is done through the menu.
        if (isFavourite) {
            Icon(Icons.Default.Favorite, contentDescription = null, tint = pristineGold, modifier = Modifier.size(16.dp))
        }
        Box {
            // The icon button handles its own tap, so opening the menu does not also trigger the
            // row's onPlay.
            IconButton(onClick = { menuOpen = true }) {
                Icon(Icons.Default.MoreVert, contentDescription = tr("Track options"), tint = pristineTextMuted)
            }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // Each item closes the menu before calling its action, so the menu is already
                // dismissed when the caller reacts.
                DropdownMenuItem(
                    text = { Text(tr("Play next")) },
                    leadingIcon = { Icon(Icons.Default.PlayArrow, null) },
                    onClick = { menuOpen = false; onPlayNext() }
                )
                DropdownMenuItem(
                    text = { Text(tr("Add to queue")) },
                    leadingIcon = { Icon(Icons.AutoMirrored.Filled.QueueMusic, null) },
                    onClick = { menuOpen = false; onAddToQueue() }
                )
                // The label and icon follow isFavourite, so the same item adds or removes the
                // favourite.
                DropdownMenuItem(
                    text = { Text(if (isFavourite) tr("Remove track favourite") else tr("Favourite track")) },
                    leadingIcon = { Icon(if (isFavourite) Icons.Default.Favorite else Icons.Default.FavoriteBorder, null) },
                    onClick = { menuOpen = false; onToggleFavourite() }
                )
                DropdownMenuItem(
                    text = { Text(tr("Add to playlist")) },
                    leadingIcon = { Icon(Icons.AutoMirrored.Filled.PlaylistAdd, null) },
                    onClick = { menuOpen = false; onAddToPlaylist() }
                )
            }
        }
    }
}
