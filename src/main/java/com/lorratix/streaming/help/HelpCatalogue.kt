/*
 * Flattens section topics once, in order; lookup by id returns the first match or null.
 */
package com.lorratix.streaming.help

data class HelpCatalogue(
    val title: String,
    val introduction: String,
    val sections: List<HelpSection>
) {
    val topics: List<HelpTopic> = sections.flatMap { it.topics }

    fun topic(id: String): HelpTopic? = topics.firstOrNull { it.id == id }
}
