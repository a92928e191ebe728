/*
 * Immutable record of a saved track; only id and title are required, and savedAtEpochMillis
 * defaults to the clock at construction.
 */
package com.lorratix.streaming.library

data class LibraryTrack(
    val id: String,
    val title: String,
    val artist: String = "",
    val albumId: String? = null,
    val albumTitle: String = "",
    val artworkUrl: String? = null,
    val trackNumber: Int? = null,
    val durationSeconds: Long? = null,
    val discNumber: Int? = null,
    val savedAtEpochMillis: Long = System.currentTimeMillis(),
)
