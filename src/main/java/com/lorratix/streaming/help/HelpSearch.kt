/*
 * Filters and ranks help topics against a free-text query. The query and the topic text go through
 * the same normalisation, so tokens are lowercase, accent-free runs of letters and digits. A topic
 * is kept only when every token occurs somewhere in its combined text. Kept topics are ordered by
 * descending score, with ties broken by title. Each result carries the first block string that
 * contains any token, or else the topic's summary.
 */
package com.lorratix.streaming.help

import java.text.Normalizer
import java.util.Locale

fun searchHelpTopics(topics: List<HelpTopic>, query: String): List<HelpSearchResult> {
    val tokens = normaliseHelpText(query)
        .split(' ')
        .filter { it.isNotBlank() }

    if (tokens.isEmpty()) {
        // A blank query lists every topic unscored, in input order.
        return topics.map { HelpSearchResult(it, it.summary) }
    }

    return topics.mapNotNull { topic ->
        val title = normaliseHelpText(topic.title)
        val summary = normaliseHelpText(topic.summary)
        val keywords = normaliseHelpText(topic.keywords.joinToString(" "))
        val bodyItems = topic.blocks.flatMap { it.searchableStrings() }
        val body = normaliseHelpText(bodyItems.joinToString(" "))
        val searchable = "$title $summary $keywords $body"
        if (tokens.any { it !in searchable }) return@mapNotNull null

        // Weight each token by where it matches, strongest for the title.
        val score = tokens.sumOf { token ->
            when {
                // For example, the token "queue" scores 120 against the title "queue" and 50
                // against "queue basics".
                title == token -> 120
                token in title -> 50
                token in keywords -> 30
                token in summary -> 15
                else -> 5
            }
        }
        val matchedText = bodyItems.firstOrNull { item ->
            val normalised = normaliseHelpText(item)
            tokens.any { it in normalised }
        } ?: topic.summary

        HelpSearchResult(topic, matchedText) to score
    }
        .sortedWith(compareByDescending<Pair<HelpSearchResult, Int>> { it.second }.thenBy { it.first.topic.title })
        .map { it.first }
}

fun normaliseHelpText(value: String): String {
    val withoutAccents = Normalizer.normalize(value, Normalizer.Form.NFD)
        .replace("\\p{M}+".toRegex(), "")
    return withoutAccents
        .lowercase(Locale.ROOT)
        .replace(Regex("[^\\p{L}\\p{N}]+"), " ")
        .trim()
}

private fun HelpBlock.searchableStrings(): List<String> = when (this) {
    is HelpBlock.Heading -> listOf(text)
    is HelpBlock.Paragraph -> listOf(text)
    is HelpBlock.Bullets -> items
    is HelpBlock.Icons -> items.flatMap { listOf(it.label, it.explanation) }
}
