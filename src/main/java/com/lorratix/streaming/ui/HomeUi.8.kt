package com.lorratix.streaming.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.lorratix.streaming.data.Album
import com.lorratix.streaming.i18n.tr

// The tile shows the cover, a favourite toggle and the title and catalogue details.
// The helper draws the cover art with a gradient backing and a thin border.

@Composable
internal fun HomeAlbumTile(
    album: Album,
    isFavourite: Boolean,
    onClick: () -> Unit,
    onToggleFavourite: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth().clickable(role = Role.Button, onClick = onClick)
    ) {
        Box(contentAlignment = Alignment.TopStart) {
            // Null description because the title text below already names the album. The square
            // ratio keeps every tile the same height.
            ArchiveTileArtwork(album.artworkUrl, null, Modifier.fillMaxWidth().aspectRatio(1f))
            // Nested inside the clickable column, this button takes its own taps, so favouriting
            // does not also open the album. Padding comes before size and background, so the 48dp
            // dark circle sits 3dp in from the corner.
            IconButton(
                onClick = onToggleFavourite,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(3.dp)
                    .size(48.dp)
                    .background(Color.Black.copy(alpha = 0.68f), CircleShape)
            ) {
                Icon(
                    imageVector = if (isFavourite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                    contentDescription = if (isFavourite) tr("Remove %1\$s from favourites", album.title) else tr("Add %1\$s to favourites", album.title),
                    modifier = Modifier.size(22.dp),
                    tint = if (isFavourite) Color(0xFFE1B968) else Color.White
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(text = album.title, color = pristineIvory, fontSize = 16.sp, fontFamily = pristineEditorialFontFamily, lineHeight = 20.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        if (album.artist.isNotBlank()) Text(text = album.artist, color = pristineTextMuted, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // A null or blank catalogue code adds no line at all, like a blank artist above.
        album.catalogueCode?.takeIf(String::isNotBlank)?.let {
            Text(text = it, color = pristineGoldMuted, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

@Composable
internal fun ArchiveTileArtwork(url: String?, contentDescription: String?, modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(5.dp)
    // Clip comes before background, so the gradient gets the rounded corners too. It shows
    // wherever no image is drawn, such as while loading or when the url is null.
    AsyncImage(
        model = url,
        contentDescription = contentDescription,
        modifier = modifier
            .clip(shape)
            .background(Brush.linearGradient(listOf(pristineSurfaceBright, pristineSurfaceRaised, pristineSurface)))
            .border(0.5.dp, Color.White.copy(alpha = 0.10f), shape),
        contentScale = ContentScale.Crop
    )
}
