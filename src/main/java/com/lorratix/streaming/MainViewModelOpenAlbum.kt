/*
 * Fetches an album by id and shows it as the selected album along with the given autoplay id list,
 * unless the user has logged out or a newer album open has started meanwhile. For saved albums, an
 * unresolved local id or a failure judged a missing item sets missingSavedAlbumId instead of
 * raising an error.
 */
package com.lorratix.streaming

import com.lorratix.streaming.data.isMissingCatalogueItem

internal suspend fun MainViewModel.openAlbum(
    id: String,
    saved: Boolean,
    generation: Int,
    autoplayAlbumIds: List<String>,
) {
    val album = try {
        // Saved albums that were never resolved cannot be fetched from the server.
        if (saved && id.startsWith("local-unresolved:")) {
            _state.value = _state.value.copy(missingSavedAlbumId = id)
            return
        }
        repository.album(id)
    } catch (throwable: Exception) {
        // Failures for unsaved albums, or failures not judged a missing item, propagate to the
        // caller.
        if (!saved || !isMissingCatalogueItem(throwable)) {
            throw throwable
        }
        _state.value = _state.value.copy(missingSavedAlbumId = id)
        return
    }
    // albumGeneration stops a slower earlier request from overwriting a newer selection.
    if (!_state.value.loggedIn || generation != albumGeneration) {
        return
    }
    _state.value = _state.value.copy(
        selectedAlbum = album,
        playbackAlbumContext = autoplayAlbumIds,
    )
}
