package com.lorratix.streaming.data

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Runs all catalogue tasks concurrently, with at most [concurrency] (1..3)
 * of them active at the same time, and returns their results in order.
 */
suspend fun <T> boundedCatalogueRefresh(
    tasks: List<suspend () -> T>,
    concurrency: Int = 3
): List<T> = coroutineScope {
    // Throws IllegalArgumentException before any task starts when concurrency is outside 1..3.
    require(concurrency in 1..3)
    val gate = Semaphore(concurrency)
    // Every task starts its coroutine at once; the semaphore only limits how many run their body
    // at the same time, and awaitAll keeps results in task order.
    tasks.map { task ->
        async {
            gate.withPermit { task() }
        }
    }.awaitAll()
}
