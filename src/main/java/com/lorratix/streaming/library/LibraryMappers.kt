/*
 * Copies Album and Track fields into library records; the album's save time comes from
 * LibraryAlbum's default.
 */
package com.lorratix.streaming.library

import com.lorratix.streaming.data.Album
import com.lorratix.streaming.data.Track

fun Album.toLibraryAlbum(): LibraryAlbum = LibraryAlbum(
    id = id,
    title = title,
    artist = artist,
    artworkUrl = artworkUrl,
    year = year
)

fun Track.toLibraryTrack(albumId: String? = null): LibraryTrack = LibraryTrack(
    id = id,
    title = title,
    artist = artist,
    albumId = albumId ?: this.albumId,
    albumTitle = album,
    artworkUrl = artworkUrl,
    trackNumber = trackNumber,
    durationSeconds = durationSeconds,
    discNumber = discNumber
)
