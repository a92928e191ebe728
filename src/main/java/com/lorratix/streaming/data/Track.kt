/*
 * Holds one track's identity, display text and optional catalog, artwork, stream and duration
 * details.
 */
package com.lorratix.streaming.data

data class Track(
    val id: String,
    val title: String,
    val artist: String = "",
    val album: String = "",
    val artworkUrl: String? = null,
    val streamUrl: String? = null,
    val trackNumber: Int? = null,
    val durationSeconds: Long? = null,
    val albumId: String? = null,
    val discNumber: Int? = null
)
