/*
 * Each read builds a fresh LocalizedHelpContent with the app tr and returns its catalogue or
 * steps.
 */
package com.lorratix.streaming.help

import com.lorratix.streaming.i18n.tr

object V1HelpContent {
    val catalogue: HelpCatalogue
        get() = LocalizedHelpContent(::tr).catalogue

    val introductionSteps: List<IntroductionStep>
        get() = LocalizedHelpContent(::tr).introductionSteps

}
