/*
 * Named list of library tracks; updatedAtEpochMillis defaults to createdAtEpochMillis, which
 * itself defaults to construction time.
 */
package com.lorratix.streaming.library

data class LocalPlaylist(
    val id: String,
    val name: String,
    val tracks: List<LibraryTrack> = emptyList(),
    val createdAtEpochMillis: Long = System.currentTimeMillis(),
    val updatedAtEpochMillis: Long = createdAtEpochMillis,
)
