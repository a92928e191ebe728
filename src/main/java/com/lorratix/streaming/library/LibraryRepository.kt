/*
 * Keeps the user's favourite albums, favourite tracks and local playlists in one immutable
 * LibraryState, published as a StateFlow and saved as a single JSON string in SharedPreferences.
 * Each edit except clearLibrary goes through update, which holds a lock while it applies a
 * transform, sanitizes the result, commits the JSON synchronously and only then publishes the new
 * state. Playlist edits go one level deeper through updatePlaylist, and the public methods report
 * their outcome through flags set inside those transforms. At construction, readState loads and
 * sanitizes the stored JSON and rewrites it when its schema version differs.
 */
package com.lorratix.streaming.library

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.lorratix.streaming.i18n.tr
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * clock supplies every savedAt and updatedAt timestamp, so a caller can pass a fixed function to
 * get repeatable values.
 */
class LibraryRepository(
    private val preferences: SharedPreferences,
    private val gson: Gson = Gson(),
    private val clock: () -> Long = System::currentTimeMillis
) {
    // Convenience constructor that opens the library's own preferences file.
    constructor(
        context: Context,
        gson: Gson = Gson(),
        clock: () -> Long = System::currentTimeMillis
    ) : this(
        preferences = context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE),
        gson = gson,
        clock = clock
    )

    /**
     * Shared by update and clearLibrary so that two writers cannot both read the same _state.value
     * and each publish a state without the other's change.
     */
    private val updateLock = Any()
    /**
     * Filled by readState during construction, which reads preferences and may commit a rewrite,
     * so constructing the repository does that work on the calling thread.
     */
    private val _state = MutableStateFlow(readState())
    val state: StateFlow<LibraryState> = _state.asStateFlow()

    fun setAlbumFavorite(album: LibraryAlbum, favorite: Boolean) {
        require(album.id.isNotBlank()) { "Album ID must not be blank" }
        // Any existing entry with the same id is dropped first, so favouriting an album again
        // moves it to the front with a fresh timestamp instead of duplicating it.
        update { current ->
            val withoutAlbum = current.favoriteAlbums.filterNot { it.id == album.id }
            current.copy(
                favoriteAlbums = if (favorite) {
                    listOf(album.copy(savedAtEpochMillis = clock())) + withoutAlbum
                } else {
                    withoutAlbum
                }
            )
        }
    }

    /**
     * The new value is the inverse of what the current state shows: an album that is already a
     * favourite gives false and is removed.
     */
    fun toggleAlbumFavorite(album: LibraryAlbum): Boolean {
        val newValue = !_state.value.isAlbumFavorite(album.id)
        setAlbumFavorite(album, newValue)
        return newValue
    }

    fun removeAlbum(albumId: String) {
        // An unknown id leaves the list as it is, but update still sanitizes and commits.
        update { current -> current.copy(favoriteAlbums = current.favoriteAlbums.filterNot { it.id == albumId }) }
    }

    fun setTrackFavorite(track: LibraryTrack, favorite: Boolean) {
        require(track.id.isNotBlank()) { "Track ID must not be blank" }
        // Mirrors setAlbumFavorite: the track is dropped by id, then prepended with a new
        // timestamp when favourite is true.
        update { current ->
            val withoutTrack = current.favoriteTracks.filterNot { it.id == track.id }
            current.copy(
                favoriteTracks = if (favorite) {
                    listOf(track.copy(savedAtEpochMillis = clock())) + withoutTrack
                } else {
                    withoutTrack
                }
            )
        }
    }

    fun toggleTrackFavorite(track: LibraryTrack): Boolean {
        val newValue = !_state.value.isTrackFavorite(track.id)
        setTrackFavorite(track, newValue)
        return newValue
    }

    /**
     * The name is validated before update runs, so a bad name throws without writing anything. Ids
     * are random UUIDs, so two playlists may share a name, and new playlists are appended at the
     * end.
     */
    fun createPlaylist(name: String): LocalPlaylist {
        val timestamp = clock()
        val playlist = LocalPlaylist(
            id = UUID.randomUUID().toString(),
            name = validatedPlaylistName(name),
            createdAtEpochMillis = timestamp,
            updatedAtEpochMillis = timestamp
        )
        update { current -> current.copy(playlists = current.playlists + playlist) }
        return playlist
    }

    fun renamePlaylist(playlistId: String, name: String): Boolean {
        val validatedName = validatedPlaylistName(name)
        // Returns false when no playlist has this id. updatePlaylist reports a match, not a real
        // change, so renaming to the same name still returns true.
        return updatePlaylist(playlistId) { playlist ->
            playlist.copy(name = validatedName, updatedAtEpochMillis = clock())
        }
    }

    fun deletePlaylist(playlistId: String): Boolean {
        var removed = false
        // removed is set inside the filter predicate. For playlists [p1, p2] and id p2, the
        // predicate matches once, so removed becomes true and only p1 remains.
        update { current ->
            val remaining = current.playlists.filterNot { playlist ->
                val match = playlist.id == playlistId
                removed = removed || match
                match
            }
            current.copy(playlists = remaining)
        }
        return removed
    }

    fun addTrackToPlaylist(playlistId: String, track: LibraryTrack): Boolean {
        require(track.id.isNotBlank()) { "Track ID must not be blank" }
        var changed = false
        // Returns false both when the playlist is unknown and when a track with the same id is
        // already in it. In both cases the playlist is left untouched.
        updatePlaylist(playlistId) { playlist ->
            if (playlist.tracks.any { it.id == track.id }) {
                playlist
            } else {
                changed = true
                playlist.copy(
                    tracks = playlist.tracks + track.copy(savedAtEpochMillis = clock()),
                    updatedAtEpochMillis = clock()
                )
            }
        }
        return changed
    }

    fun addTracksToPlaylist(playlistId: String, tracks: List<LibraryTrack>): Int {
        // All ids are checked before anything changes. An empty list passes the check and returns
        // 0.
        require(tracks.all { it.id.isNotBlank() }) { "Track ID must not be blank" }
        var added = 0
        updatePlaylist(playlistId) { playlist ->
            val existingIds = playlist.tracks.mapTo(mutableSetOf()) { it.id }
            // existingIds.add returns false for ids already seen, so repeats in the input are
            // dropped as well as tracks already in the playlist. For a playlist holding [a] and
            // input [a, b, b, c], freshTracks is [b, c] and added is 2.
            val freshTracks = tracks.filter { existingIds.add(it.id) }
            added = freshTracks.size
            if (freshTracks.isEmpty()) {
                playlist
            } else {
                val addedAt = clock()
                playlist.copy(
                    tracks = playlist.tracks + freshTracks.map { track -> track.copy(savedAtEpochMillis = addedAt) },
                    updatedAtEpochMillis = addedAt
                )
            }
        }
        return added
    }

    fun removeTrackFromPlaylist(playlistId: String, trackId: String): Boolean {
        var removed = false
        updatePlaylist(playlistId) { playlist ->
            val tracks = playlist.tracks.filterNot { track ->
                val match = track.id == trackId
                removed = removed || match
                match
            }
            // The playlist is restamped only when some track matched.
            if (!removed) playlist else playlist.copy(tracks = tracks, updatedAtEpochMillis = clock())
        }
        return removed
    }

    fun moveTrack(playlistId: String, fromIndex: Int, toIndex: Int): Boolean {
        var moved = false
        // The track is removed first and then inserted at toIndex in the shortened list. For [a,
        // b, c, d] with fromIndex 0 and toIndex 2, the result is [b, c, a, d]. Out-of-range
        // indices or equal indices return false and leave the order unchanged.
        updatePlaylist(playlistId) { playlist ->
            if (fromIndex !in playlist.tracks.indices ||
                toIndex !in playlist.tracks.indices ||
                fromIndex == toIndex
            ) {
                playlist
            } else {
                moved = true
                val tracks = playlist.tracks.toMutableList()
                val track = tracks.removeAt(fromIndex)
                tracks.add(toIndex, track)
                playlist.copy(tracks = tracks, updatedAtEpochMillis = clock())
            }
        }
        return moved
    }

    fun clearPlaylist(playlistId: String): Boolean {
        var cleared = false
        // Empties the tracks but keeps the playlist. An already empty playlist returns false and
        // keeps its updatedAt.
        updatePlaylist(playlistId) { playlist ->
            if (playlist.tracks.isEmpty()) {
                playlist
            } else {
                cleared = true
                playlist.copy(tracks = emptyList(), updatedAtEpochMillis = clock())
            }
        }
        return cleared
    }

    fun clearLibrary() {
        // Unlike update, this uses apply, so the write finishes asynchronously. It also leaves any
        // copy saved under UNREADABLE_STATE_KEY in place.
        synchronized(updateLock) {
            preferences.edit().remove(STATE_KEY).apply()
            _state.value = LibraryState()
        }
    }

    private fun updatePlaylist(
        playlistId: String,
        transform: (LocalPlaylist) -> LocalPlaylist
    ): Boolean {
        // changed means a playlist with this id exists, not that transform altered it. Because
        // sanitize keeps playlist ids unique, at most one playlist matches.
        var changed = false
        update { current ->
            current.copy(playlists = current.playlists.map { playlist ->
                if (playlist.id != playlistId) {
                    playlist
                } else {
                    changed = true
                    transform(playlist)
                }
            })
        }
        return changed
    }

    private fun update(transform: (LibraryState) -> LibraryState) {
        // If commit returns false, IOException is thrown and _state keeps its old value, so
        // observers never see a state that was not saved. An exception from transform or sanitize
        // also leaves both the stored data and the state unchanged.
        synchronized(updateLock) {
            val next = sanitize(transform(_state.value))
            val json = gson.toJson(StoredLibrary.from(next))
            if (!preferences.edit().putString(STATE_KEY, json).commit()) {
                throw IOException("Library persistence failed")
            }
            _state.value = next
        }
    }

    private fun readState(): LibraryState {
        val json = preferences.getString(STATE_KEY, null) ?: return LibraryState()
        // Any parse or shape failure falls back to an empty library instead of crashing
        // construction; the stored JSON is kept under UNREADABLE_STATE_KEY in that case, so the
        // next update does not lose it.
        return runCatching {
            val stored = gson.fromJson(json, StoredLibrary::class.java)
            val state = sanitize(
                LibraryState(
                    favoriteAlbums = stored.favoriteAlbums ?: emptyList(),
                    favoriteTracks = stored.favoriteTracks ?: emptyList(),
                    playlists = stored.playlists ?: emptyList()
                )
            )
            // A missing version reads as null and also triggers this rewrite, which stamps the
            // sanitized data with CURRENT_SCHEMA_VERSION.
            if (stored.schemaVersion != CURRENT_SCHEMA_VERSION) {
                preferences.edit()
                    .putString(STATE_KEY, gson.toJson(StoredLibrary.from(state)))
                    .commit()
            }
            state
        }.getOrElse {
            // The raw JSON is copied aside before the empty state is returned, because the next
            // update overwrites STATE_KEY.
            preferences.edit().putString(UNREADABLE_STATE_KEY, json).commit()
            LibraryState()
        }
    }

    private fun sanitize(state: LibraryState): LibraryState {
        // Null entries are dropped, and a blank or null id becomes a placeholder built from the
        // entry's position after null filtering, e.g. the third album becomes
        // "local-unresolved:album:2". Dedup by id keeps the first occurrence.
        val albums = state.favoriteAlbums
            .filterNotNull()
            .mapIndexed { index, album ->
                album.copy(
                    id = album.id?.takeIf { value -> value.isNotBlank() }
                        ?: "local-unresolved:album:$index",
                    title = album.title?.takeIf { value -> value.isNotBlank() }
                        ?: tr("Saved release"),
                    artist = album.artist.orEmpty()
                )
            }
            .distinctBy { album -> album.id }
        val favouriteTracks = state.favoriteTracks
            .filterNotNull()
            .mapIndexed { index, track ->
                track.withSafeLocalIdentity(key = "favourite:$index")
            }
            .distinctBy { track -> track.id }
        // Playlist ids are deduplicated before their tracks are processed. Track placeholders are
        // keyed by playlist id and position, giving values such as "local-unresolved:p1:0", so
        // tracks in different playlists do not collide.
        val playlists = state.playlists
            .filterNotNull()
            .mapIndexed { index, playlist ->
                playlist.copy(
                    id = playlist.id?.takeIf { value -> value.isNotBlank() }
                        ?: "local-unresolved:playlist:$index",
                    name = playlist.name?.takeIf { value -> value.isNotBlank() }
                        ?: tr("Playlist"),
                    tracks = playlist.tracks ?: emptyList()
                )
            }
            .distinctBy { playlist -> playlist.id }
            .map { playlist ->
                playlist.copy(
                    name = playlist.name.trim(),
                    tracks = playlist.tracks
                        .filterNotNull()
                        .mapIndexed { index, track ->
                            track.withSafeLocalIdentity(key = "${playlist.id}:$index")
                        }
                        .distinctBy { track -> track.id }
                )
            }
        // Metadata repair runs last, after ids and defaults are settled, and it repeats on every
        // write because update calls sanitize.
        return state.copy(
            favoriteAlbums = albums,
            favoriteTracks = favouriteTracks,
            playlists = playlists
        ).withRepairedCatalogueMetadata()
    }

    /**
     * Trimming happens before both checks, so "  Mix  " is stored as "Mix". Length counts UTF-16
     * chars of the trimmed text, allowing up to 100.
     */
    private fun validatedPlaylistName(name: String): String {
        val trimmed = name.trim()
        require(trimmed.isNotEmpty()) { "Playlist name must not be blank" }
        require(trimmed.length <= MAX_PLAYLIST_NAME_LENGTH) {
            "Playlist name must be $MAX_PLAYLIST_NAME_LENGTH characters or fewer"
        }
        return trimmed
    }

    /**
     * Every field is nullable with a default, so Gson can read JSON that lacks any of them.
     * readState turns null lists into empty ones.
     */
    private data class StoredLibrary(
        val schemaVersion: Int? = null,
        val favoriteAlbums: List<LibraryAlbum>? = null,
        val favoriteTracks: List<LibraryTrack>? = null,
        val playlists: List<LocalPlaylist>? = null
    ) {
        companion object {
            /**
             * Always stamps the current schema version, which keeps readState from rewriting data
             * that this class saved.
             */
            fun from(state: LibraryState): StoredLibrary = StoredLibrary(
                schemaVersion = CURRENT_SCHEMA_VERSION,
                favoriteAlbums = state.favoriteAlbums,
                favoriteTracks = state.favoriteTracks,
                playlists = state.playlists
            )
        }
    }

    private companion object {
        const val PREFERENCES_NAME = "pristine_local_library"
        const val STATE_KEY = "library_state"
        const val UNREADABLE_STATE_KEY = "library_state_unreadable"
        const val CURRENT_SCHEMA_VERSION = 4
        const val MAX_PLAYLIST_NAME_LENGTH = 100
    }
}

/**
 * A blank or null id gets the "local-unresolved:" prefix with the given key. A blank title becomes
 * the translated default, and a null artist or album title becomes an empty string.
 */
fun LibraryTrack.withSafeLocalIdentity(key: String): LibraryTrack =
    copy(id = id?.takeIf(String::isNotBlank) ?: "local-unresolved:$key", title = title.orEmpty().ifBlank { tr("Saved release") }, artist = artist.orEmpty(), albumTitle = albumTitle.orEmpty())

/**
 * Artist and album title are repaired directly. The title is repaired and then passed with
 * trackNumber to TrackTitleFormatter.format.
 */
fun LibraryTrack.withFormattedTitle(): LibraryTrack = copy(title = com.lorratix.streaming.data.TrackTitleFormatter.format(com.lorratix.streaming.data.CatalogueMetadataTextRepair.repair(title), trackNumber), artist = com.lorratix.streaming.data.CatalogueMetadataTextRepair.repair(artist), albumTitle = com.lorratix.streaming.data.CatalogueMetadataTextRepair.repair(albumTitle))
fun LibraryAlbum.withRepairedMetadata(): LibraryAlbum = copy(
    title = com.lorratix.streaming.data.CatalogueMetadataTextRepair.repair(title),
    artist = com.lorratix.streaming.data.CatalogueMetadataTextRepair.repair(artist)
)

/**
 * Covers favourite albums, favourite tracks and the tracks inside every playlist. Playlist names
 * are not repaired.
 */
fun LibraryState.withRepairedCatalogueMetadata(): LibraryState = copy(favoriteAlbums = favoriteAlbums.map(LibraryAlbum::withRepairedMetadata), favoriteTracks = favoriteTracks.map(LibraryTrack::withFormattedTitle), playlists = playlists.map { playlist -> playlist.copy(tracks = playlist.tracks.map(LibraryTrack::withFormattedTitle)) })
