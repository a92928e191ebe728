/*
 * Carries a matched topic and the snippet that search chose to display.
 */
package com.lorratix.streaming.help

data class HelpSearchResult(
    val topic: HelpTopic,
    val matchedText: String
)
