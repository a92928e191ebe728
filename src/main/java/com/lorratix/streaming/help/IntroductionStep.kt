package com.lorratix.streaming.help

/**
 * One page of the first-run introduction.
 */
data class IntroductionStep(val title: String, val body: String)
