/*
 * Holds a directory's search text, its alphabetical flag and its list scroll position as shared
 * Compose state.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

internal class ContributorDirectoryState(
    val filter: MutableState<String>,
    val alphabetical: MutableState<Boolean>,
    val listState: LazyListState,
)
