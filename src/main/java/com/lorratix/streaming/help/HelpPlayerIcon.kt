/*
 * Names the player controls that help icon explanations can refer to.
 */
package com.lorratix.streaming.help

enum class HelpPlayerIcon {
    PLAY,
    PAUSE,
    PREVIOUS,
    NEXT,
    BACK_TEN,
    FORWARD_TEN,
    SHUFFLE,
    REPEAT,
    QUEUE,
    FAVOURITE,
    MORE
}
