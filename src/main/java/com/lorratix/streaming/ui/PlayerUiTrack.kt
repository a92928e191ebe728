/*
 * Immutable track data: only id and title are required; the other fields default to empty strings
 * or null.
 */
package com.lorratix.streaming.ui

data class PlayerUiTrack(
    val id: String,
    val title: String,
    val artist: String = "",
    val album: String = "",
    val composer: String = "",
    val artworkUrl: String? = null,
    val durationMs: Long? = null,
    val trackNumber: Int? = null
)
