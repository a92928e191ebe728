/*
 * Lists playback progression modes, each with a user-facing label.
 */
package com.lorratix.streaming.playback

enum class PristineProgression(val label: String) {
    TRACK("Play single track"),
    ALBUM("Play album"),
    CONTINUOUS("Play continuous"),
    REPEAT_TRACK("Repeat track"),
    REPEAT_ALBUM("Repeat album"),
}
