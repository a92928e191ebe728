/*
 * Failure reasons carried by PristineStreamException; the source selector raises four of these.
 */
package com.lorratix.streaming.playback

enum class PristineStreamFailure {
    NOT_SIGNED_IN,
    UNAUTHORIZED,
    NO_SUPPORTED_SOURCE,
    NO_MP3_FALLBACK,
    RATE_LIMITED,
    UNAVAILABLE,
    INVALID_RESPONSE,
    INSECURE_SOURCE,
}
