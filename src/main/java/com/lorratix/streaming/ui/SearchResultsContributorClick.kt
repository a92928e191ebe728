package com.lorratix.streaming.ui

import com.lorratix.streaming.data.CatalogueContributor

/**
 * Action for a contributor in the search results: invokes [onContributor]
 * with the captured [person].
 */
internal class SearchResultsContributorClick(
    private val onContributor: (CatalogueContributor) -> Unit,
    private val person: CatalogueContributor,
) : () -> Unit {
    /**
     * Passes the contributor captured at construction, regardless of later list changes.
     */
    override fun invoke() {
        onContributor(person)
    }
}
