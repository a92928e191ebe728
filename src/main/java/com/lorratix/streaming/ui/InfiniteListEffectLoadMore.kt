package com.lorratix.streaming.ui

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector used by [InfiniteListEffect].
 *
 * It acts on every emitted value by invoking the current value of
 * [latestOnLoadMore]. Filtering of the values is done upstream by
 * [InfiniteListEffectFilter].
 */
internal class InfiniteListEffectLoadMore(
    private val latestOnLoadMore: State<() -> Unit>,
) : FlowCollector<Boolean> {
    /**
     * Reads the State on every emit, so the lambda from the latest recomposition runs, not the one
     * captured at creation.
     */
    override suspend fun emit(value: Boolean) {
        latestOnLoadMore.value()
    }
}
