package com.lorratix.streaming.ui

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector used by [InfiniteGridEffect].
 *
 * It acts on every emitted value by invoking [onLoadMore]. Filtering of the
 * values is done upstream by [InfiniteGridEffectFilter].
 */
internal class InfiniteGridEffectLoadMore(
    private val onLoadMore: () -> Unit,
) : FlowCollector<Boolean> {
    /**
     * The value is ignored: the filter upstream lets only true through, so each emit means one
     * load request.
     */
    override suspend fun emit(value: Boolean) {
        onLoadMore()
    }
}
