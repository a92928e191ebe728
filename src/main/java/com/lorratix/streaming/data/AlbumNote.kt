/*
 * Holds one labelled text note with its own id, kept in Album.notes.
 */
package com.lorratix.streaming.data

data class AlbumNote(
    val id: String,
    val label: String,
    val content: String
)
