/*
 * Renders the new-albums section of the grid. It shows a heading with a see-all action that calls
 * navigate with Browse, a 12 dp gap, and a horizontal lazy row of at most 18 albums. The extension
 * function builds one instance on each call and invokes it with its receiver scope. Gaps between
 * row items widen from 12 dp to 15 dp when expanded is true.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.lorratix.streaming.data.Album
import com.lorratix.streaming.i18n.tr

internal class NewAlbumsRowItem(
    private val navigate: (AppDestination) -> Unit,
    private val expanded: Boolean,
    private val newAlbums: List<Album>,
    private val albumWidth: Dp,
    private val onAlbum: (Album) -> Unit,
) : @Composable (LazyGridItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val onSeeAll = remember(navigate) { { navigate(AppDestination.Browse) } }
            SectionHeading(tr("New at Pristine"), actionLabel = tr("See all"), onAction = onSeeAll)
            Spacer(Modifier.height(12.dp))
            // The row builder is remembered against the album list, the width and the callback, so
            // LazyRow keeps the same builder until one of them changes. expanded is not a key
            // because it only sets the spacing outside this lambda.
            val rowContent: LazyListScope.() -> Unit = remember(newAlbums, albumWidth, onAlbum) {
                {
                    // Only the first 18 albums are shown. A shorter list is shown whole, and an
                    // empty list gives a row with no items.
                    val list = newAlbums.take(18)
                    items(
                        count = list.size,
                        key = { index -> "new-${list[index].id}" },
                        itemContent = NewAlbumsItemContent(list, albumWidth, onAlbum),
                    )
                }
            }
            LazyRow(
                contentPadding = PaddingValues(end = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(if (expanded) 15.dp else 12.dp),
                content = rowContent,
            )
        }
    }
}

@Composable
internal fun LazyGridItemScope.NewAlbumsRow(
    navigate: (AppDestination) -> Unit,
    expanded: Boolean,
    newAlbums: List<Album>,
    albumWidth: Dp,
    onAlbum: (Album) -> Unit,
) = NewAlbumsRowItem(navigate, expanded, newAlbums, albumWidth, onAlbum)(this)
