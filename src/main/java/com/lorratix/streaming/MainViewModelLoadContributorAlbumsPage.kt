/*
 * Fetches one page of albums matching a catalogue filter by handing page, size and filter straight
 * to the repository.
 */
package com.lorratix.streaming

import com.lorratix.streaming.data.Album
import com.lorratix.streaming.data.CatalogueFilter
import com.lorratix.streaming.data.CataloguePage

internal suspend fun MainViewModel.loadContributorAlbumsPage(
    page: Int,
    pageSize: Int,
    filter: CatalogueFilter,
): CataloguePage<Album> {
    // pageSize becomes the repository's limit; no paging state is kept here.
    return repository.albumsPage(
        page = page,
        limit = pageSize,
        filter = filter,
    )
}
