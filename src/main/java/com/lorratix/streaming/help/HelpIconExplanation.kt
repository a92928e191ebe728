/*
 * Pairs a player icon with a label and explanation, both indexed by help search.
 */
package com.lorratix.streaming.help

data class HelpIconExplanation(
    val icon: HelpPlayerIcon,
    val label: String,
    val explanation: String
)
