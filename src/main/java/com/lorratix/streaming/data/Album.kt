/*
 * Holds one album's data with its tracks and notes; only id and title lack defaults.
 */
package com.lorratix.streaming.data

data class Album(
    val id: String,
    val title: String,
    val artist: String = "",
    val artworkUrl: String? = null,
    val year: Int? = null,
    val tracks: List<Track> = emptyList(),
    val catalogueCode: String? = null,
    val summary: String? = null,
    val notes: List<AlbumNote> = emptyList()
)
