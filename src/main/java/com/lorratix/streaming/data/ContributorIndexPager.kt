package com.lorratix.streaming.data

import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext

/**
 * Fetches pages of one contributor kind and merges them by id in first-seen order. It stops at
 * whichever guard below triggers first.
 */
class ContributorIndexPager(
    private val pageSize: Int = 100,
    private val maxPages: Int = 200
) {
    init {
        require(pageSize in 1..100) { "Page size must be between 1 and 100" }
        require(maxPages > 0) { "Page limit must be positive" }
    }

    suspend fun load(
        kind: ContributorKind,
        fetchPage: suspend (page: Int, pageSize: Int) -> CataloguePage<CatalogueContributor>
    ): ContributorIndexResult {
        val accumulated = linkedMapOf<String, CatalogueContributor>()
        val seenPages = mutableSetOf<List<String>>()

        for (page in 1..maxPages) {
            // This check and the one after the fetch keep a cancelled coroutine from processing a
            // page that arrives late.
            coroutineContext.ensureActive()
            val response = fetchPage(page, pageSize)
            coroutineContext.ensureActive()
            val pageItems = response.items
                .filter { it.kind == kind && it.id.isNotBlank() && it.displayName.isNotBlank() }
            // A page is empty after filtering even if the server sent only wrong-kind or blank
            // items. In that case pagesRequested still counts this page.
            if (pageItems.isEmpty()) {
                return ContributorIndexResult(
                    items = accumulated.values.toList(),
                    pagesRequested = page,
                    stopReason = ContributorIndexStopReason.EmptyPage
                )
            }

            // A page with the same ids in the same order means the server is looping.
            val pageSignature = pageItems.map { it.id }
            // The signature is built from filtered ids, so an identical repeat of an earlier page
            // is caught here, before merging.
            if (!seenPages.add(pageSignature)) {
                return ContributorIndexResult(
                    items = accumulated.values.toList(),
                    pagesRequested = page,
                    stopReason = ContributorIndexStopReason.RepeatedPage
                )
            }

            val previousCount = accumulated.size
            pageItems.forEach { contributor ->
                accumulated.putIfAbsent(contributor.id, contributor)
            }
            // This catches reshuffled duplicates. For example, page 1 returns b,a and page 2
            // returns a,b: the signatures differ but no new ids appear, so the walk stops.
            if (accumulated.size == previousCount) {
                return ContributorIndexResult(
                    items = accumulated.values.toList(),
                    pagesRequested = page,
                    stopReason = ContributorIndexStopReason.NoNewContributors
                )
            }

            // hasMore is read only after merging, so the last page's items are kept.
            if (!response.hasMore) {
                return ContributorIndexResult(
                    items = accumulated.values.toList(),
                    pagesRequested = page,
                    stopReason = ContributorIndexStopReason.EndOfResults
                )
            }
        }

        // With the defaults, this caps the walk at 200 pages of 100, which is up to 20,000
        // contributors.
        return ContributorIndexResult(
            items = accumulated.values.toList(),
            pagesRequested = maxPages,
            stopReason = ContributorIndexStopReason.PageLimit
        )
    }
}
