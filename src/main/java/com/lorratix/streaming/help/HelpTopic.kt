/*
 * Holds one help topic: id, title, summary, search keywords and content blocks.
 */
package com.lorratix.streaming.help

data class HelpTopic(
    val id: String,
    val title: String,
    val summary: String,
    val keywords: Set<String> = emptySet(),
    val blocks: List<HelpBlock>
)
