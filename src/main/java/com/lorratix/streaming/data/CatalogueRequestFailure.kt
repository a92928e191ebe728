/*
 * Pairs a failure kind with the message to show for it.
 */
package com.lorratix.streaming.data

data class CatalogueRequestFailure(
    val kind: CatalogueRequestFailureKind,
    val message: String,
)
