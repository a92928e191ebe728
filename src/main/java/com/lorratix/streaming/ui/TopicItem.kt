/*
 * Draws help topic rows, each with the topic's summary as supporting text. TopicItem looks the
 * topic up by index, while HelpTopicListItem takes the topic directly.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.lorratix.streaming.help.HelpTopic

private class TopicItem(
    private val items: List<HelpTopic>,
    private val onTopic: (HelpTopic) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // An index outside items throws.
        val topic = items[index]
        HelpTopicRow(
            topic = topic,
            supportingText = topic.summary,
            onClick = onTopic,
        )
    }
}

@Composable
internal fun HelpTopicListItem(topic: HelpTopic, onClick: (HelpTopic) -> Unit) =
    HelpTopicRow(topic = topic, supportingText = topic.summary, onClick = onClick)
