/*
 * Renders the catalogue section heading in the grid, with the album count and an action that opens
 * the A–Z browse screen.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.lorratix.streaming.data.Album
import com.lorratix.streaming.i18n.tr

@Composable
internal fun LazyGridItemScope.AlbumsSectionTitle(
    albums: List<Album>,
    navigate: (AppDestination) -> Unit,
) {
    // The body's %1$s placeholder receives albums.size, so an empty list reads as 0; the action
    // lambda is remembered per navigate.
    SectionHeading(
        title = tr("From the catalogue"),
        body = tr("%1\$s restored releases in the main catalogue", albums.size),
        actionLabel = tr("Browse A\u2013Z"),
        onAction = remember(navigate) { { navigate(AppDestination.Browse) } },
    )
}
