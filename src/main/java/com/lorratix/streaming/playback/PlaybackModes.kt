/*
 * Release grouping key: the non-blank album id, otherwise a unique per-track key.
 */
package com.lorratix.streaming.playback

import com.lorratix.streaming.data.Track

fun Track.releaseKey(): String = albumId?.takeIf { it.isNotBlank() } ?: "track:$id"
