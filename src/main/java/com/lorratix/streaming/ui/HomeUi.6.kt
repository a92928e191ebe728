package com.lorratix.streaming.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.lorratix.streaming.data.Album
import com.lorratix.streaming.data.CatalogueDescriptionText
import com.lorratix.streaming.i18n.tr

/**
 * Whole card is one clickable button; expanded enlarges the artwork and allows a third summary
 * line.
 */
@Composable
fun FromTheArchiveFeature(
    album: Album,
    expanded: Boolean,
    onOpen: () -> Unit
) {
    // Keyed on the raw summary, so the display conversion reruns only when the summary changes,
    // not on every recomposition such as toggling expanded.
    val summary = remember(album.summary) { CatalogueDescriptionText.toDisplayText(album.summary) }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        SectionHeading(title = tr("From the archive"))

        Surface(
            color = Color.Transparent,
            contentColor = pristineIvory,
            modifier = Modifier
                .fillMaxWidth()
                .clickable(role = Role.Button, onClick = onOpen)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ArchiveArtwork(
                    url = album.artworkUrl,
                    contentDescription = null,
                    modifier = Modifier.size(if (expanded) 132.dp else 112.dp)
                )
                Spacer(Modifier.width(if (expanded) 18.dp else 14.dp))
                // Takes the width left after the artwork and spacer, so long titles ellipsize
                // instead of pushing the row wider.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top
                ) {
                    // A blank catalogue code is dropped like a null one. Code "XK-7" with year
                    // 1984 gives "XK-7  •  1984"; with neither, the string is empty and the label
                    // and its spacer are skipped.
                    val provenance = listOfNotNull(
                        album.catalogueCode?.takeIf { it.isNotBlank() },
                        album.year?.toString()
                    ).joinToString("  •  ")
                    if (provenance.isNotBlank()) {
                        Text(
                            provenance.uppercase(),
                            style = MaterialTheme.typography.labelSmall,
                            color = pristineGoldMuted,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        Spacer(Modifier.height(3.dp))
                    }
                    Text(
                        album.title,
                        style = MaterialTheme.typography.titleLarge,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    if (album.artist.isNotBlank()) {
                        Text(
                            album.artist,
                            style = MaterialTheme.typography.bodySmall,
                            color = pristineTextMuted,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    Spacer(Modifier.height(7.dp))
                    // The trailing spacer lives inside the check so a blank summary leaves one 7dp
                    // gap, not two.
                    if (summary.isNotBlank()) {
                        Text(
                            summary,
                            style = MaterialTheme.typography.bodySmall,
                            color = pristineTextMuted,
                            maxLines = if (expanded) 3 else 2,
                            overflow = TextOverflow.Ellipsis
                        )
                        Spacer(Modifier.height(7.dp))
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            tr("Explore this release"),
                            style = MaterialTheme.typography.labelMedium,
                            color = pristineGold
                        )
                        Spacer(Modifier.width(4.dp))
                        // The auto-mirrored arrow flips in right-to-left layouts to keep pointing
                        // forward.
                        Icon(
                            Icons.AutoMirrored.Rounded.ArrowForward,
                            contentDescription = null,
                            tint = pristineGold,
                            modifier = Modifier.size(15.dp)
                        )
                    }
                }
            }
        }
    }
}

@Composable
internal fun ArchiveArtwork(
    url: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val shape = RoundedCornerShape(12.dp)
    // Rebuilt only when context or url changes. The fixed 512×512 decode size covers the largest
    // 132dp artwork.
    val request = remember(context, url) {
        ImageRequest.Builder(context)
            .data(url)
            .size(512, 512)
            .crossfade(true)
            .build()
    }

    Surface(
        modifier = modifier,
        shape = shape,
        color = pristineInk,
        border = BorderStroke(1.dp, pristineGoldMuted),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp
    ) {
        Box(contentAlignment = Alignment.Center) {
            AsyncImage(
                model = request,
                contentDescription = contentDescription,
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize()
            )
            // Drawn on top of the image slot only when there is no url, so an empty frame still
            // shows a placeholder note.
            if (url.isNullOrBlank()) {
                Icon(Icons.Rounded.MusicNote, contentDescription = null, tint = pristineGold)
            }
        }
    }
}
