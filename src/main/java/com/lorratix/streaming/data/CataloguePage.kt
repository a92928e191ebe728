/*
 * Holds one page of catalogue items together with paging information.
 */
package com.lorratix.streaming.data

data class CataloguePage<T>(
    val items: List<T>,
    val page: Int,
    val limit: Int,
    val total: Int? = null,
    val hasMore: Boolean = items.size >= limit,
    val rawCount: Int = items.size,
)
