/*
 * Sets which formats the selector tries, and in what order.
 */
package com.lorratix.streaming.playback

internal enum class StreamPreference {
    FLAC_THEN_MP3,
    FLAC_ONLY,
    MP3_ONLY,
}
