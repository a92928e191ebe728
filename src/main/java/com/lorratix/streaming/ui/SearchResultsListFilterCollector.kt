package com.lorratix.streaming.ui

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for the `filter { it }` step.
 * Forwards only values that are true.
 */
class SearchResultsListFilterCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Boolean> {
    /**
     * False values are dropped silently; nothing is emitted and the collector is not notified.
     */
    override suspend fun emit(value: Boolean) {
        if (value) {
            collector.emit(value)
        }
    }
}
