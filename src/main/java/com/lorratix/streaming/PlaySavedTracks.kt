/*
 * Starts playback of a saved queue with a single catalogue request, for the selected track only. A
 * missing catalogue entry raises the missing-track prompt instead of playing; any other error is
 * rethrown to the caller's runLoading.
 */
package com.lorratix.streaming

import com.lorratix.streaming.data.Track
import com.lorratix.streaming.data.isMissingCatalogueItem
import com.lorratix.streaming.library.LibraryTrack

internal suspend fun MainViewModel.playSavedTracks(
    selected: LibraryTrack,
    playlistId: String?,
    tracks: List<LibraryTrack>,
    queueIndex: Int,
    play: (List<Track>, Int) -> Unit,
) {
    val selectedDetail = try {
        repository.track(selected.id)
    } catch (error: Exception) {
        if (!isMissingCatalogueItem(error)) throw error
        _state.value = _state.value.copy(missingSavedTrack = MissingSavedTrack(selected, playlistId))
        return
    }
    // Saved order is kept; the selected entry gets fresh details, with saved album id and disc
    // number filling any gaps, and every other entry is rebuilt by savedTrack.
    val queue = tracks.mapIndexed { index, track ->
        if (index == queueIndex) selectedDetail.copy(
            albumId = selectedDetail.albumId ?: track.albumId,
            discNumber = selectedDetail.discNumber ?: track.discNumber,
        )
        else savedTrack(track)
    }
    play(queue, queueIndex)
}

/** A saved track as a catalogue track, built from the saved data alone. */
internal fun savedTrack(track: LibraryTrack): Track = Track(
    id = track.id,
    title = track.title,
    artist = track.artist,
    album = track.albumTitle,
    artworkUrl = track.artworkUrl,
    trackNumber = track.trackNumber,
    durationSeconds = track.durationSeconds,
    albumId = track.albumId,
    discNumber = track.discNumber,
)
