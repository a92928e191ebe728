/*
 * Fallback trigger kinds: NONE, or a network, HTTP or format cause.
 */
package com.lorratix.streaming.playback

internal enum class StreamFallbackTrigger {
    NONE,
    NETWORK,
    HTTP,
    FORMAT,
}
