package com.lorratix.streaming.ui

import com.lorratix.streaming.data.CatalogueContributor

/**
 * The same index-based lookup, for non-null keys. An index outside the list throws.
 */
internal class ContributorItemKey(
    private val key: (CatalogueContributor) -> Any,
    private val items: List<CatalogueContributor>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
