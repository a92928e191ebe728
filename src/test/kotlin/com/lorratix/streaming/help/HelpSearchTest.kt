package com.lorratix.streaming.help

import org.junit.Assert.assertEquals
import org.junit.Test

class HelpSearchTest {
    private val queue = HelpTopic("q", "Queue", "What plays next", setOf("order"), listOf(HelpBlock.Paragraph("Reorder the list.")))
    private val playlists = HelpTopic("p", "Playlists", "Your own lists", setOf("queue"), listOf(HelpBlock.Bullets(listOf("Create one", "Add a track to the queue"))))
    /**
     * Each topic matches "queue" in one place: the Queue title, the Playlists keyword and bullet,
     * or an icon's label in FLAC and MP3.
     */
    private val quality = HelpTopic("f", "FLAC and MP3", "Audio quality", emptySet(), listOf(HelpBlock.Icons(listOf(HelpIconExplanation(HelpPlayerIcon.QUEUE, "Queue", "See the queue")))))

    @Test
    fun searchNarrowsToTopicsHoldingEveryWordAndRanksTitleAboveKeywordsAboveBody() {
        val topics = listOf(quality, playlists, queue)
        // Accents, case and punctuation do not matter; the title match ranks first.
        val results = searchHelpTopics(topics, " QUÉUE! ")
        // The topics are passed in as f, p, q, so this order comes from ranking alone.
        assertEquals(listOf("q", "p", "f"), results.map { it.topic.id })
        // The shown text is the first body line holding a word, else the summary.
        assertEquals(listOf("What plays next", "Add a track to the queue", "Queue"), results.map { it.matchedText })
        // Every word must appear somewhere in the topic.
        assertEquals(listOf("p"), searchHelpTopics(topics, "queue create").map { it.topic.id })
        assertEquals(emptyList<HelpSearchResult>(), searchHelpTopics(topics, "queue bluetooth"))
        // A blank query lists every topic in order, with its summary.
        assertEquals(topics.map { it.summary }, searchHelpTopics(topics, "  ").map { it.matchedText })
    }
}
