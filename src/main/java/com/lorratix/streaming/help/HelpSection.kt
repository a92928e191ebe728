/*
 * Holds a titled group of help topics; the catalogue flattens these in order.
 */
package com.lorratix.streaming.help

data class HelpSection(
    val id: String,
    val title: String,
    val topics: List<HelpTopic>
)
