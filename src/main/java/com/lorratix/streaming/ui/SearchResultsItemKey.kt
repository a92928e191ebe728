package com.lorratix.streaming.ui

/**
 * Index-based key lambda: `{ index -> itemKey(items[index]) }`.
 *
 * It invokes the [itemKey] projection with the item at the given index.
 */
class SearchResultsItemKey(
    private val itemKey: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException if index is outside items; keys must be unique among items.
     */
    override fun invoke(index: Int): Any {
        return itemKey(items[index])
    }
}
