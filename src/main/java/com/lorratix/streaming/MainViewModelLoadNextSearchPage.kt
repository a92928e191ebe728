/*
 * Loads one page of search results into the view model state, optionally after a short debounce.
 * Each call carries a generation number, and once searchGeneration has moved on the call stops
 * touching state, so only the newest search sets results, the loading flag or errors. Page 1
 * replaces the results while later pages are merged in, and the next page number and whether more
 * remain are recorded for the following call.
 */
package com.lorratix.streaming

import com.lorratix.streaming.data.CatalogueSearchResults
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

internal suspend fun MainViewModel.loadNextSearchPage(
    query: String,
    requestedPage: Int,
    generation: Int,
    debounce: Boolean,
) {
    if (debounce) {
        // Waiting 320 ms before the generation check means a search superseded during the pause
        // never reaches the network.
        delay(320L)
    }
    // A newer search has started; drop this one.
    if (generation != searchGeneration) {
        return
    }
    _state.value = _state.value.copy(searchLoading = true)
    try {
        val page: CatalogueSearchResults = repository.search(query, limit = MainViewModel.SEARCH_PAGE_SIZE, page = requestedPage)
        // Rechecked because a newer search may have started while the request was suspended.
        if (generation != searchGeneration) {
            return
        }
        val current = _state.value.searchResults
        val merged = if (requestedPage == 1) page else current.merge(page)
        // Later pages only count as progress when they add results.
        val madeProgress = requestedPage == 1 || merged.resultCount > current.resultCount
        searchNextPage = requestedPage + 1
        // For example, if merging page 3 leaves resultCount unchanged, searchHasMore turns false
        // even though page 3 itself was not empty.
        searchHasMore = !page.isEmpty && madeProgress
        _state.value = _state.value.copy(searchResults = merged)
    } catch (throwable: CancellationException) {
        throw throwable
    } catch (throwable: Exception) {
        if (generation == searchGeneration) {
            handleRequestFailure(throwable)
        }
    } finally {
        // A stale call leaves the loading flag alone, since the newer search owns it.
        if (generation == searchGeneration) {
            _state.value = _state.value.copy(searchLoading = false)
        }
    }
}
