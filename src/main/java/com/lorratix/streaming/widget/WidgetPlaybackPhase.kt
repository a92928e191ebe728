/*
 * Five coarse playback phases for widget display, with error as a separate phase.
 */
package com.lorratix.streaming.widget

enum class WidgetPlaybackPhase {
    IDLE,
    BUFFERING,
    READY,
    ENDED,
    ERROR,
}
