/*
 * The player's playback phases; the previews show READY while playing.
 */
package com.lorratix.streaming.ui

enum class PlayerPlaybackState {
    IDLE,
    CONNECTING,
    BUFFERING,
    READY,
    ENDED,
    ERROR
}
