/*
 * Turns an item-based content-type function into an index-based one over items.
 */
package com.lorratix.streaming.ui

private fun HomeScreenItemsContentType(
    contentType: ((item: Any) -> Any?),
    items: List<Any>,
): ((index: Int) -> Any?)? = contentType.run { { contentType(items[it]) } }
