package com.lorratix.streaming

import com.lorratix.streaming.data.CatalogueSearchResults
import com.lorratix.streaming.data.ContributorKind
import com.lorratix.streaming.ui.BrowseCategory

/**
 * Bumps the authentication revision and resets browsing, contributor and search state; loaded
 * albums are kept.
 */
fun AppState.afterSuccessfulAuthentication(): AppState = copy(
    loggedIn = true,
    loading = false,
    authenticationRevision = authenticationRevision + 1,
    browseCategory = BrowseCategory.Albums,
    albums = albums,
    tracks = emptyList(),
    selectedAlbum = null,
    contributorName = null,
    contributorAlbums = emptyList(),
    searchQuery = "",
    searchResults = CatalogueSearchResults(term = ""),
    searchLoading = false,
    errorMessage = null,
    ready = true,
    status = "QUEUED",
)

/**
 * Albums and New list albums directly, so they have no contributor kind.
 */
internal fun BrowseCategory.contributorKindOrNull(): ContributorKind? = when (this) {
    BrowseCategory.Albums,
    BrowseCategory.New -> null
    BrowseCategory.Composers -> ContributorKind.Composer
    BrowseCategory.Artists -> ContributorKind.Artist
    BrowseCategory.Ensembles -> ContributorKind.Ensemble
}

internal val CatalogueSearchResults.resultCount: Int
    get() = albums.size + tracks.size + composers.size + artists.size + ensembles.size

/**
 * The term comes from the newer results; duplicates keep their first occurrence by id.
 */
internal fun CatalogueSearchResults.merge(other: CatalogueSearchResults): CatalogueSearchResults =
    CatalogueSearchResults(
        term = other.term,
        albums = (albums + other.albums).distinctBy { it.id },
        tracks = (tracks + other.tracks).distinctBy { it.id },
        composers = (composers + other.composers).distinctBy { it.id },
        artists = (artists + other.artists).distinctBy { it.id },
        ensembles = (ensembles + other.ensembles).distinctBy { it.id },
    )
