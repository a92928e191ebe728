package com.lorratix.streaming.ui

/**
 * Index-based content type lambda: `{ index -> contentType(items[index]) }`.
 *
 * It invokes the [contentType] projection with the item at the given index.
 */
class SearchResultsItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException if index is outside items; a null result is passed through
     * unchanged.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
