/*
 * Stream formats a selected source can have: FLAC or MP3.
 */
package com.lorratix.streaming.playback

internal enum class StreamFormat {
    FLAC,
    MP3,
}
