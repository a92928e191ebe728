/*
 * Renders the archive masthead as a grid item whose search action navigates to the Search
 * destination.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun LazyGridItemScope.HomeHero(expanded: Boolean, navigate: (AppDestination) -> Unit) {
    // The search lambda is kept across recompositions while navigate is unchanged.
    ArchiveMasthead(
        expanded = expanded,
        onSearch = remember(navigate) { { navigate(AppDestination.Search) } },
    )
}
