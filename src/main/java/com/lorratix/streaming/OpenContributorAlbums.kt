/*
 * Loads every album of one contributor for the collection view. The contributor kind picks which
 * filter field holds its id, CompleteCataloguePager fetches pages through the repository and joins
 * them by album id, and the result reaches state only while still logged in and while the
 * generation given by openContributor is current.
 */
package com.lorratix.streaming

import com.lorratix.streaming.data.CatalogueContributor
import com.lorratix.streaming.data.CatalogueFilter
import com.lorratix.streaming.data.CompleteCataloguePager
import com.lorratix.streaming.data.ContributorKind

internal suspend fun MainViewModel.openContributorAlbums(
    contributor: CatalogueContributor,
    generation: Int,
) {
    val filter = when (contributor.kind) {
        ContributorKind.Composer -> CatalogueFilter(composerId = contributor.id)
        ContributorKind.Artist -> CatalogueFilter(artistId = contributor.id)
        ContributorKind.Ensemble -> CatalogueFilter(ensembleId = contributor.id)
    }
    val albums = CompleteCataloguePager.load({ it.id }) { offset, limit ->
        repository.albumsPage(page = offset, limit = limit, filter = filter)
    }
    // Ignore results that arrive after logout or after a newer collection was requested
    if (_state.value.loggedIn && generation == collectionGeneration) {
        _state.value = _state.value.copy(
            collectionTitle = contributor.displayName,
            collectionAlbums = albums,
        )
    }
}
