/*
 * Maps a list index to the content type of the topic at that index.
 */
package com.lorratix.streaming.ui

import com.lorratix.streaming.help.HelpTopic

private class TopicTypeAt(
    private val contentType: (HelpTopic) -> Any?,
    private val items: List<HelpTopic>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
