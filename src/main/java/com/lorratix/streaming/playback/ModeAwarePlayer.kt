package com.lorratix.streaming.playback

import android.net.Uri
import android.os.Bundle

import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata

import com.lorratix.streaming.data.Track

import java.util.UUID

/**
 * Falls back to the media id when no queue entry key is stored, so such items share a key with
 * others of the same id.
 */
fun MediaItem.entryKey(): String =
    mediaMetadata.extras?.getString("pristine_queue_entry") ?: mediaId

internal fun MediaItem.withEntry(
    id: String? = null,
): MediaItem {
    val builder = buildUpon()
    val metadata = mediaMetadata.buildUpon()
    // Copies the extras so the source item's bundle is left untouched.
    val extras = Bundle(mediaMetadata.extras ?: Bundle())
    // A fresh random id gives a duplicate of the same track a distinct queue entry.
    extras.putString("pristine_queue_entry", id ?: UUID.randomUUID().toString())
    return builder
        .setMediaMetadata(metadata.setExtras(extras).build())
        .build()
}

fun MediaItem.withCatalogueIdentity(track: Track): MediaItem =
    if (track.id != mediaId || track.albumId.isNullOrBlank()) {
        this
    } else {
        val builder = buildUpon()
        val metadata = mediaMetadata.buildUpon()
        val extras = Bundle(mediaMetadata.extras ?: Bundle())
        builder
            .setMediaMetadata(
                metadata
                    .setTrackNumber(track.trackNumber ?: mediaMetadata.trackNumber)
                    .setDiscNumber(track.discNumber ?: mediaMetadata.discNumber)
                    .setExtras(extras.apply { putString("pristine_album_id", track.albumId) })
                    .build(),
            )
            .build()
    }

/**
 * A stored duration of zero or less, or none at all, becomes null; milliseconds are truncated to
 * seconds, so 215999 ms gives 215.
 */
fun catalogueTrack(item: MediaItem): Track {
    val metadata = item.mediaMetadata
    return Track(
        id = item.mediaId,
        title = metadata.title?.toString().orEmpty(),
        artist = metadata.artist?.toString().orEmpty(),
        album = metadata.albumTitle?.toString().orEmpty(),
        artworkUrl = metadata.artworkUri?.toString(),
        trackNumber = metadata.trackNumber,
        durationSeconds = metadata.extras
            ?.getLong("com.lorratix.streaming.playback.DURATION_MS")
            ?.takeIf { it > 0L }
            ?.div(1000),
        albumId = metadata.extras?.getString("pristine_album_id"),
        discNumber = metadata.discNumber,
    )
}

fun catalogueMediaItem(track: Track): MediaItem {
    val metadata = MediaMetadata.Builder()
        .setTitle(track.title)
        .setArtist(track.artist)
        .setAlbumTitle(track.album)
        .setTrackNumber(track.trackNumber)
        .setDiscNumber(track.discNumber)
        .setArtworkUri(track.artworkUrl?.let { Uri.parse(it) })
        .setExtras(
            Bundle().apply {
                // Keys are written only for present values, so catalogueTrack reads them back as
                // null.
                track.albumId?.let { putString("pristine_album_id", it) }
                track.durationSeconds?.let {
                    // Seconds to milliseconds: 215 becomes 215000.
                    putLong("com.lorratix.streaming.playback.DURATION_MS", it * 1000L)
                }
            },
        )
        .build()

    // The URI carries the encoded track id rather than a playable address.
    return MediaItem.Builder()
        .setMediaId(track.id)
        .setUri("pristine://track/${Uri.encode(track.id)}")
        .setMediaMetadata(metadata)
        .build()
}
