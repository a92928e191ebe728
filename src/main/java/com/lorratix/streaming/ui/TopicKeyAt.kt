/*
 * Maps a list index to the key of the topic stored at that index.
 */
package com.lorratix.streaming.ui

import com.lorratix.streaming.help.HelpTopic

private class TopicKeyAt(
    private val key: (HelpTopic) -> Any,
    private val items: List<HelpTopic>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
