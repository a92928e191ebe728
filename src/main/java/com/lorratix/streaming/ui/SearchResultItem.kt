/*
 * Draws the search result at a given index for index-based lazy list builders. The result and the
 * click callback are passed to the row unchanged.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.lorratix.streaming.help.HelpSearchResult
import com.lorratix.streaming.help.HelpTopic

private class SearchResultItem(
    private val items: List<HelpSearchResult>,
    private val onTopic: (HelpTopic) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val result = items[index]
        HelpSearchResultRow(
            result = result,
            onTopicClick = onTopic,
        )
    }
}
