/*
 * Turns a per-contributor content-type function into an index-based lookup on items. An index
 * outside the list throws.
 */
package com.lorratix.streaming.ui

import com.lorratix.streaming.data.CatalogueContributor

/**
 * The lookup reads the list it was built with, so later changes to that list show up in its
 * results.
 */
internal class ContributorItemContentType(
    private val contentType: (CatalogueContributor) -> Any?,
    private val items: List<CatalogueContributor>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
