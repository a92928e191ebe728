package com.lorratix.streaming.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * `filter { it }` step used in [InfiniteListEffect].
 *
 * It forwards only the `true` values of [upstream] to the downstream collector.
 */
class InfiniteListEffectFilter(
    private val upstream: Flow<Boolean>,
) : Flow<Boolean> {
    /**
     * Each collect call wraps the given collector anew, so separate collectors never share filter
     * state.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(InfiniteListEffectFilterCollector(collector))
    }
}
