/*
 * Shows the empty-catalogue grid item, passing the optional error text and the retry callback
 * straight through.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyGridItemScope.EmptyState(error: String?, onRetry: () -> Unit) {
    EmptyCatalogue(error = error, onRetry = onRetry)
}
