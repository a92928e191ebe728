/*
 * Narrows a catalogue query to at most one artist, composer or ensemble id; construction fails
 * when two or more are set.
 */
package com.lorratix.streaming.data

data class CatalogueFilter(
    val artistId: String? = null,
    val composerId: String? = null,
    val ensembleId: String? = null,
) {
    init {
        val selected = listOfNotNull(artistId, composerId, ensembleId)
        require(selected.size <= 1) { "Only one catalogue relationship filter can be active at a time" }
    }
}
