/*
 * Turns a per-result key function into an index-based one by reading items at each index.
 */
package com.lorratix.streaming.ui

import com.lorratix.streaming.help.HelpSearchResult

private class SearchResultKeyAt(
    private val key: (HelpSearchResult) -> Any,
    private val items: List<HelpSearchResult>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
