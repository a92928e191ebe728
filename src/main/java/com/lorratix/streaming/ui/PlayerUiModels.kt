/*
 * Gives each quality preference a translated control label; the exhaustive when needs a branch for
 * every added constant.
 */
package com.lorratix.streaming.ui

import com.lorratix.streaming.i18n.tr

val PlayerQualityPreference.controlLabel: String
    get() = when (this) {
        PlayerQualityPreference.AUTO -> tr("AUTO")
        PlayerQualityPreference.FLAC -> tr("FLAC ONLY")
        PlayerQualityPreference.MP3 -> tr("MP3 ONLY")
    }
