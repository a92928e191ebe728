/*
 * Checks under Robolectric that LibraryRepository keeps its state in shared preferences. A second
 * repository on the same context reads back the album and track favourites, the playlist with its
 * track, and the rename. Stored text that cannot be parsed is kept under library_state_unreadable
 * once the next change is saved.
 */
package com.lorratix.streaming.library

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LibraryRepositoryTest {
    @Test
    fun theLibrarySurvivesANewInstance() {
        val context = RuntimeEnvironment.getApplication()
        val library = LibraryRepository(context, clock = { 1_000L })
        val track = LibraryTrack("pasc-705-01", "Deh vieni, non tardar", "Ilse Moravec", "pasc-705", trackNumber = 1)
        library.setAlbumFavorite(LibraryAlbum("pasc-705", "Mozart: Arias and Songs"), true)
        library.setTrackFavorite(track, true)
        val playlist = library.createPlaylist("Evening")
        library.addTrackToPlaylist(playlist.id, track)
        library.renamePlaylist(playlist.id, "Late evening")

        // A fresh instance can only read the stored preferences, so equal states show that every
        // change above was persisted.
        assertEquals(library.state.value, LibraryRepository(context).state.value)
        assertEquals("Late evening", LibraryRepository(context).state.value.playlist(playlist.id)?.name)
    }

    @Test
    fun anUnreadableStoredLibraryIsKeptWhenTheNextChangeIsSaved() {
        val preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences("pristine_local_library", Context.MODE_PRIVATE)
        // An unterminated JSON array, so the stored state cannot be read.
        preferences.edit().putString("library_state", "{\"favoriteAlbums\": [").commit()
        LibraryRepository(preferences).createPlaylist("Evening")
        assertEquals("{\"favoriteAlbums\": [", preferences.getString("library_state_unreadable", null))
    }
}
