package com.lorratix.streaming.ui

import com.lorratix.streaming.help.HelpTopic

/**
 * Content-type function that returns null for every help topic.
 */
private object TopicNoType : (HelpTopic) -> Nothing? {
    override fun invoke(item: HelpTopic): Nothing? = null
}
