/*
 * Gives each primary button action a key, which tr translates on every contentDescription read.
 */
package com.lorratix.streaming.ui

import com.lorratix.streaming.i18n.tr

enum class PlayerPrimaryPlaybackAction(
    private val labelKey: String
) {
    PLAY("Play"),
    PAUSE("Pause playback"),
    RETRY("Retry playback");

    val contentDescription: String
        get() = tr(labelKey)
}
