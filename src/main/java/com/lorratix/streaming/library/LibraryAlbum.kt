/*
 * Holds a saved album; savedAtEpochMillis defaults to each instance's creation time.
 */
package com.lorratix.streaming.library

data class LibraryAlbum(
    val id: String,
    val title: String,
    val artist: String = "",
    val artworkUrl: String? = null,
    val year: Int? = null,
    val savedAtEpochMillis: Long = System.currentTimeMillis()
)
