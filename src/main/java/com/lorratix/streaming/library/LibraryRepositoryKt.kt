@file:JvmName("LibraryRepositoryKt")

package com.lorratix.streaming.library

import com.lorratix.streaming.i18n.tr

/**
 * Blank or null ids become "local-unresolved:<key>", so every entry keeps a non-empty id; a blank
 * title gets the localized "Saved release".
 */
fun LibraryTrack.withSafeLocalIdentity(key: String): LibraryTrack =
    copy(id = id?.takeIf(String::isNotBlank) ?: "local-unresolved:$key", title = title.orEmpty().ifBlank { tr("Saved release") }, artist = artist.orEmpty(), albumTitle = albumTitle.orEmpty())

/**
 * Text is repaired before the track number is applied to the title.
 */
fun LibraryTrack.withFormattedTitle(): LibraryTrack = copy(title = com.lorratix.streaming.data.TrackTitleFormatter.format(com.lorratix.streaming.data.CatalogueMetadataTextRepair.repair(title), trackNumber), artist = com.lorratix.streaming.data.CatalogueMetadataTextRepair.repair(artist), albumTitle = com.lorratix.streaming.data.CatalogueMetadataTextRepair.repair(albumTitle))
fun LibraryAlbum.withRepairedMetadata(): LibraryAlbum = copy(
    title = com.lorratix.streaming.data.CatalogueMetadataTextRepair.repair(title),
    artist = com.lorratix.streaming.data.CatalogueMetadataTextRepair.repair(artist)
)

/**
 * Repairs every album, favorite track and playlist track, leaving playlist order unchanged.
 */
fun LibraryState.withRepairedCatalogueMetadata(): LibraryState = copy(favoriteAlbums = favoriteAlbums.map(LibraryAlbum::withRepairedMetadata), favoriteTracks = favoriteTracks.map(LibraryTrack::withFormattedTitle), playlists = playlists.map { playlist -> playlist.copy(tracks = playlist.tracks.map(LibraryTrack::withFormattedTitle)) })
