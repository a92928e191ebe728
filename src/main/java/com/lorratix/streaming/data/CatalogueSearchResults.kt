/*
 * Groups what a catalogue search found for one term into five lists, each defaulting to empty.
 */
package com.lorratix.streaming.data

/** Catalogue search results for a term. */
data class CatalogueSearchResults(
    val term: String,
    val albums: List<Album> = emptyList(),
    val tracks: List<Track> = emptyList(),
    val composers: List<CatalogueContributor> = emptyList(),
    val artists: List<CatalogueContributor> = emptyList(),
    val ensembles: List<CatalogueContributor> = emptyList()
) {
    /**
     * True only when all five lists are empty, so a single matching track makes it false.
     */
    val isEmpty: Boolean
        get() = albums.isEmpty() && tracks.isEmpty() && composers.isEmpty() &&
            artists.isEmpty() && ensembles.isEmpty()
}
