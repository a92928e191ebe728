/*
 * Failure kinds that CatalogueRequestFailurePolicy.classify can assign.
 */
package com.lorratix.streaming.data

enum class CatalogueRequestFailureKind {
    SESSION_EXPIRED,
    CONNECTIVITY,
    SERVICE,
    OTHER,
}
