/*
 * Holds one full catalogue fetched from a named source, with new albums listed apart from all
 * albums.
 */
package com.lorratix.streaming.data

data class CatalogueSnapshot(
    val schema: Int = 1,
    val source: String,
    val completedAt: Long,
    val albums: List<Album>,
    val newAlbums: List<Album>,
    val composers: List<CatalogueContributor>,
    val artists: List<CatalogueContributor>,
    val ensembles: List<CatalogueContributor>
) {
    /**
     * Used as an expression, this when must cover every kind to compile.
     */
    fun contributors(kind: ContributorKind): List<CatalogueContributor> = when (kind) {
        ContributorKind.Composer -> composers
        ContributorKind.Artist -> artists
        ContributorKind.Ensemble -> ensembles
    }
}
