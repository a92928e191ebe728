/*
 * Lists shuffle modes, each with a user-facing label.
 */
package com.lorratix.streaming.playback

enum class PristineShuffle(val label: String) {
    OFF("Shuffle off"),
    TRACKS("Shuffle tracks"),
    ALBUMS("Shuffle albums"),
}
