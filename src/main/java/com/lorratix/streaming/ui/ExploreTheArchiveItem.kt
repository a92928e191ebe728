/*
 * Renders the explore-the-archive grid cell as a composable function object, which the extension
 * function builds and invokes with its receiver grid item scope.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class ExploreTheArchiveItem(
    private val navigate: (AppDestination) -> Unit,
) : @Composable (LazyGridItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope) {
        // Keyed on navigate, so the click lambda keeps its identity across recompositions and is
        // rebuilt only when navigate changes.
        val onExplore = remember(navigate) { { navigate(AppDestination.Browse) } }
        ExploreTheArchive(onExplore = onExplore)
    }
}

@Composable
internal fun LazyGridItemScope.ExploreTheArchiveSection(navigate: (AppDestination) -> Unit) = ExploreTheArchiveItem(navigate)(this)
