/*
 * Holds the favorite albums, favorite tracks and playlists, with lookups that match by id.
 */
package com.lorratix.streaming.library

data class LibraryState(
    val favoriteAlbums: List<LibraryAlbum> = emptyList(),
    val favoriteTracks: List<LibraryTrack> = emptyList(),
    val playlists: List<LocalPlaylist> = emptyList()
) {
    fun isAlbumFavorite(albumId: String): Boolean = favoriteAlbums.any { it.id == albumId }
    fun isTrackFavorite(trackId: String): Boolean = favoriteTracks.any { it.id == trackId }
    /**
     * If ids repeat, the first match wins, and null means no playlist has that id.
     */
    fun playlist(playlistId: String): LocalPlaylist? = playlists.firstOrNull { it.id == playlistId }
}
