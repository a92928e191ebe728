/*
 * Wraps a list of albums, which is empty when none is given.
 */
package com.lorratix.streaming.data

data class AlbumEnvelope(
    val albums: List<Album> = emptyList()
)
