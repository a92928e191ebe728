/*
 * The player's audio quality options: AUTO, FLAC or MP3.
 */
package com.lorratix.streaming.ui

enum class PlayerQualityPreference {
    AUTO,
    FLAC,
    MP3
}
