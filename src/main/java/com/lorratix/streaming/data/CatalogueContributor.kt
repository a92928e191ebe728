/*
 * Immutable catalogue contributor record: required id, display name and kind, plus optional sort
 * name, images, summary and counts.
 */
package com.lorratix.streaming.data

data class CatalogueContributor(
    val id: String,
    val displayName: String,
    val kind: ContributorKind,
    val sortName: String? = null,
    val imageUrl: String? = null,
    val thumbnailUrl: String? = null,
    val summary: String? = null,
    val albumCount: Int? = null,
    val trackCount: Int? = null,
)
