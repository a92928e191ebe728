/*
 * Draws one album row of a search list: cropped artwork, a title with an optional artist line, a
 * favourite button, then a divider. The class holds the albums and two callbacks, and invoke draws
 * the entry at the given index. A tap on the row goes to onAlbum, while the heart passes
 * onFavourite and the album to SearchResultsAlbumClick.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.lorratix.streaming.data.Album
import com.lorratix.streaming.i18n.tr

internal class SearchResultsItemContent(
    private val items: List<Album>,
    private val onAlbum: (Album) -> Unit,
    private val onFavourite: (Album) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside 0 until items.size throws IndexOutOfBoundsException, so the lazy list
        // must be sized from this same list.
        val album = items[index]
        // clickable comes before padding, so the 9dp vertical padding is part of the tap area.
        Row(
            Modifier
                .fillMaxWidth()
                .clickable { onAlbum(album) }
                .padding(vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // clip comes before background, so the fill also gets the 7dp rounded corners and
            // fills the 62dp square until the artwork draws over it.
            AsyncImage(
                model = album.artworkUrl,
                contentDescription = album.title,
                modifier = Modifier
                    .size(62.dp)
                    .clip(RoundedCornerShape(7.dp))
                    .background(pristineSurfaceRaised),
                contentScale = ContentScale.Crop,
            )
            Spacer(Modifier.width(13.dp))
            // weight(1f) gives the text the width left after the image, the 13dp spacer and the
            // icon button, so long text ellipsizes instead of pushing the heart out.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = album.title,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                // A blank artist drops the second line, leaving only the title.
                if (album.artist.isNotBlank()) {
                    Text(
                        text = album.artist,
                        color = pristineTextMuted,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
            // The results carry no favourite state, so the heart names the toggle, not its result.
            IconButton(onClick = SearchResultsAlbumClick(onFavourite, album)) {
                Icon(Icons.Default.FavoriteBorder, contentDescription = tr("Favourite"), tint = pristineGold)
            }
        }
        // Each item, the last included, ends with its own divider.
        HorizontalDivider(color = pristineDivider)
    }
}
