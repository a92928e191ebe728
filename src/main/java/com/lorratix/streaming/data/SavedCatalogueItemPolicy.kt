package com.lorratix.streaming.data

import retrofit2.HttpException

/**
 * Whether the error or one of its causes is an HTTP 404 or 410 response.
 */
fun isMissingCatalogueItem(error: Throwable): Boolean = generateSequence(error) { it.cause }
    .take(12)
    .any { candidate ->
        candidate is HttpException && candidate.code() in setOf(404, 410)
    }
