/*
 * Holds one immutable snapshot of the app's screen data: sign-in flags, album lists for the home,
 * browse, collection and search views, playback context, messages and catalogue refresh progress.
 * Since it is a data class, changes are made with copy, and the account state is derived rather
 * than stored.
 */
package com.lorratix.streaming

import com.lorratix.streaming.data.Album
import com.lorratix.streaming.data.CatalogueContributor
import com.lorratix.streaming.data.CatalogueSearchResults
import com.lorratix.streaming.ui.BrowseCategory

data class AppState(
    val loggedIn: Boolean = false,
    val signInRequired: Boolean = false,
    val authenticationRevision: Int = 0,
    val loading: Boolean = false,
    val albums: List<Album> = emptyList(),
    val newAlbums: List<Album> = emptyList(),
    val browseCategory: BrowseCategory = BrowseCategory.Albums,
    val browseAlbums: List<Album> = emptyList(),
    val contributors: List<CatalogueContributor> = emptyList(),
    val selectedAlbum: Album? = null,
    val missingSavedAlbumId: String? = null,
    val missingSavedTrack: MissingSavedTrack? = null,
    val playbackAlbumContext: List<String> = emptyList(),
    val collectionTitle: String? = null,
    val collectionAlbums: List<Album> = emptyList(),
    val searchQuery: String = "",
    val searchResults: CatalogueSearchResults = CatalogueSearchResults(""),
    val searchLoading: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val catalogueRefreshing: Boolean = false,
    val catalogueStatus: String = "PENDING",
    val catalogueCompletedAt: Long = 0,
    val catalogueCounts: List<Int> = emptyList(),
) {
    /**
     * Recomputed on each read from loggedIn and signInRequired, so it always matches them. If
     * signInRequired is true, the result is SignInRequired even when loggedIn is also true.
     */
    val accountAccess: AccountAccess get() = AccountAccess.resolve(loggedIn, signInRequired)
}
