/*
 * Turns a per-result content-type function into an index-based one, reading the result at each
 * index.
 */
package com.lorratix.streaming.ui

import com.lorratix.streaming.help.HelpSearchResult

private class SearchResultTypeAt(
    private val contentType: (HelpSearchResult) -> Any?,
    private val items: List<HelpSearchResult>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
