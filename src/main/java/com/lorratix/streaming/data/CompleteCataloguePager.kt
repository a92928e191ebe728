/*
 * Loads a whole catalogue by fetching pages of fifty until a page reports no more, merging items
 * by id in fetch order and throwing IncompleteCatalogueException when page numbers, totals, ids or
 * counts suggest a partial result. validateReplacement separately rejects a new catalogue that is
 * empty or much smaller than the previous one.
 */
package com.lorratix.streaming.data

import java.util.HashSet
import java.util.LinkedHashMap

internal object CompleteCataloguePager {

    suspend fun <T> load(
        id: (T) -> String,
        fetch: suspend (page: Int, pageSize: Int) -> CataloguePage<T>,
    ): List<T> {
        val byId = LinkedHashMap<String, T>()
        // Each non-empty list of page ids is recorded, so a page whose ids repeat an earlier page
        // exactly aborts the load.
        val pageIdentities = HashSet<List<String>>()
        var expectedTotal: Int? = null
        var rawItemCount = 0
        var pageNumber = 1

        while (true) {
            val page = fetch(pageNumber, 50)
            if (page.page != pageNumber) throw IncompleteCatalogueException()
            if (expectedTotal != null && page.total != null && expectedTotal != page.total) {
                throw IncompleteCatalogueException()
            }
            page.total?.let { expectedTotal = it }
            rawItemCount += page.rawCount

            val pageIds = page.items.map(id)
            if (pageIds.any { it.isBlank() }) throw IncompleteCatalogueException()
            if (pageIds.isNotEmpty() && !pageIdentities.add(pageIds)) {
                throw IncompleteCatalogueException()
            }
            // The first item seen for an id is kept, and later duplicates are ignored.
            page.items.forEach { byId.putIfAbsent(id(it), it) }
            if (!page.hasMore) break
            // Without this check, a page that claims more but returns nothing would loop until the
            // 500-page cap.
            if (page.rawCount == 0) throw IncompleteCatalogueException()
            pageNumber++
            if (pageNumber > 500) {
                throw IncompleteCatalogueException()
            }
        }
        // The check uses the summed rawCount rather than the merged map size.
        expectedTotal?.let {
            if (rawItemCount < it) throw IncompleteCatalogueException()
        }
        return byId.values.toList()
    }

    @Throws(IncompleteCatalogueException::class)
    fun validateReplacement(previousCount: Int, replacementCount: Int) {
        // For example, a previous count of 100 with 79 replaced fails the next check, while 80
        // passes; below 20 previous items, only an empty replacement is rejected.
        if (previousCount > 0 && replacementCount == 0) {
            throw IncompleteCatalogueException()
        }
        // Reject a replacement that drops more than a fifth of a previously large catalogue.
        if (previousCount >= 20 &&
            replacementCount < previousCount * 0.8
        ) {
            throw IncompleteCatalogueException()
        }
    }
}
