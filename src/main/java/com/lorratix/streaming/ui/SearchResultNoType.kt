package com.lorratix.streaming.ui

import com.lorratix.streaming.help.HelpSearchResult

/**
 * Content-type function that returns null for every search result.
 */
private object SearchResultNoType : (HelpSearchResult) -> Nothing? {
    override fun invoke(item: HelpSearchResult): Nothing? = null
}
