/*
 * Track metadata for a queue entry; duration, track number, album id and disc number default to
 * null.
 */
package com.lorratix.streaming.playback

data class QueueItem(
    val id: String,
    val title: String,
    val artist: String,
    val album: String,
    val artworkUrl: String?,
    val durationMs: Long? = null,
    val trackNumber: Int? = null,
    val albumId: String? = null,
    val discNumber: Int? = null,
)
