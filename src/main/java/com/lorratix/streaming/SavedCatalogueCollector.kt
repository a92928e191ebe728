/*
 * Refreshes the saved catalogue on every emitted Long, ignoring the value itself.
 */
package com.lorratix.streaming

import kotlinx.coroutines.flow.FlowCollector

internal class SavedCatalogueCollector(private val model: MainViewModel) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        model.refreshSavedCatalogue()
    }
}
