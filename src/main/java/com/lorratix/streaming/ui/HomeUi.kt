package com.lorratix.streaming.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.LibraryMusic
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.SortByAlpha
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.lorratix.streaming.data.Album
import com.lorratix.streaming.data.CatalogueDescriptionText
import com.lorratix.streaming.i18n.tr

// Home screen: a grid with the hero, the now-playing bar, new albums, an archive pick,
// the album list and an empty or loading state.
@Composable
fun HomeScreen(
    albums: List<Album>, newAlbums: List<Album>, favouriteAlbumIds: Set<String>, currentTitle: String?, currentSubtitle: String?, currentArtworkUrl: String?, isPlaying: Boolean, loading: Boolean, error: String?, onOpenNowPlaying: () -> Unit, onAlbum: (Album) -> Unit, onToggleFavourite: (Album) -> Unit, onRetry: () -> Unit, modifier: Modifier=Modifier
) {
    val navigate = LocalAppDestinationHandler.current
    val newIds = newAlbums.asSequence().map { it.id }.toSet()
    // Oldest album that is not new (unknown years sort last), else the last album.
    val archive = albums.asSequence().filter(remember(newIds) { { album: Album -> album.id !in newIds } }).minByOrNull { it.year ?: Int.MAX_VALUE } ?: albums.lastOrNull()
    BoxWithConstraints(modifier.fillMaxSize()) {
        val wide = maxWidth >= 720.dp; val pad = if (wide) 28.dp else 18.dp; val cardWidth = if (wide) 174.dp else 154.dp
        Box(Modifier.fillMaxSize()) {
            // Example: 800dp wide leaves 744dp after padding, which fits (744 + 18) / (172 + 18) =
            // 4 columns.
            LazyVerticalGrid(columns = GridCells.Adaptive(if (wide) 172.dp else 154.dp), contentPadding = PaddingValues(start = pad, top = if (wide) 25.dp else 15.dp, end = pad, bottom = 34.dp), verticalArrangement = Arrangement.spacedBy(if (wide) 25.dp else 20.dp), horizontalArrangement = Arrangement.spacedBy(if (wide) 18.dp else 14.dp)) {
                // Full-line spans keep section rows one column wide whatever the column count.
                item(span = { GridItemSpan(maxLineSpan) }) { HomeHero(wide, navigate) }
                // The bar appears only with a title. The subtitle and artwork may still be null.
                currentTitle?.let { item(span = { GridItemSpan(maxLineSpan) }) { NowPlayingBar(it, currentSubtitle, currentArtworkUrl, isPlaying, wide, onOpenNowPlaying) } }
                if (newAlbums.isNotEmpty()) item(span = { GridItemSpan(maxLineSpan) }) { NewAlbumsRow(navigate, wide, newAlbums, cardWidth, onAlbum) }
                archive?.let { item(span = { GridItemSpan(maxLineSpan) }) { ArchiveCard(it, wide, onAlbum) } }
                item(span = { GridItemSpan(maxLineSpan) }) { ExploreTheArchiveSection(navigate) }
                if (albums.isNotEmpty()) {
                    item(span = { GridItemSpan(maxLineSpan) }) { AlbumsSectionTitle(albums, navigate) }
                    // Keys are album ids, so ids must be unique within albums, because duplicate
                    // keys make the lazy grid throw.
                    items(albums.size, key = { albums[it].id }) { index -> AlbumGridItem(albums, index, favouriteAlbumIds, onAlbum, onToggleFavourite) }
                }
                // The empty state waits until loading ends, so an error is shown only after a
                // failed load with no albums at all.
                if (!loading && albums.isEmpty() && newAlbums.isEmpty()) item(span = { GridItemSpan(maxLineSpan) }) { EmptyState(error, onRetry) }
            }
            // The spinner shows only while nothing is listed. Once either list has items, loading
            // continues without it.
            if (loading && albums.isEmpty() && newAlbums.isEmpty()) CircularProgressIndicator(Modifier.align(Alignment.Center), color = pristineGold, strokeWidth = 2.dp)
        }
    }
}

/*
 * Archive masthead: a brand line with a divider. Without the flag it shows an
 * icon button; with it, a title block and a clickable card sit below.
 */
@Composable
internal fun ArchiveMasthead(expanded: Boolean, onSearch: () -> Unit) {
    Column(
        verticalArrangement = Arrangement.spacedBy(if (expanded) 8.dp else 5.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "PRISTINE",
                color = pristineGold,
                fontSize = if (expanded) 12.sp else 13.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = if (expanded) 3.2.sp else 4.sp,
            )
            Spacer(Modifier.width(14.dp))
            // The weight makes the divider take whatever row width the brand text, the 14dp spacer
            // and, outside expanded mode, the 48dp button leave over, so it stretches with screen
            // width.
            HorizontalDivider(
                modifier = Modifier.weight(1f),
                color = pristineGoldMuted.copy(alpha = 0.7f),
            )
            // Only one search entry shows at a time: this button outside expanded mode, the card
            // below in expanded mode. Both call onSearch.
            if (!expanded) {
                IconButton(
                    onClick = onSearch,
                    modifier = Modifier.size(48.dp),
                ) {
                    Icon(imageVector = Icons.Filled.Search, contentDescription = null)
                }
            }
        }
        if (expanded) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight gives the title block the width left after the 24dp spacer and the
                // card (220–280dp), so long text wraps instead of pushing the card off the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = tr("The Pristine Archive"),
                        color = pristineIvory,
                        style = MaterialTheme.typography.displaySmall,
                    )
                    Text(
                        text = tr("Historic recordings, carefully restored for a new generation of listeners."),
                        color = pristineTextMuted,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                Spacer(Modifier.width(24.dp))
                // The 24dp corner radius is half the 48dp height, which gives the card fully
                // rounded ends. Role.Button makes accessibility services report it as a button.
                Surface(
                    modifier = Modifier
                        .widthIn(min = 220.dp, max = 280.dp)
                        .height(48.dp)
                        .clickable(role = Role.Button, onClick = onSearch),
                    shape = RoundedCornerShape(24.dp),
                    color = pristineSurface,
                    contentColor = pristineTextMuted,
                    border = BorderStroke(0.5.dp, pristineDivider),
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Icon(imageVector = Icons.Filled.Search, contentDescription = null)
                    }
                }
            }
        }
    }
}

// Card that lets the user resume the current or last item, with artwork, labels and a play button.
@Composable
internal fun ContinueListeningFeature(
    trackTitle: String,
    artistName: String,
    artworkUrl: String?,
    isPlaying: Boolean,
    expanded: Boolean,
    onOpen: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        SectionHeading(tr("Continue listening"))
        // The whole card is one button whose accessibility label comes from the title. That is why
        // every icon inside passes a null contentDescription.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(role = Role.Button, onClick = onOpen)
                .semantics { contentDescription = tr("Open now playing: %1\$s", trackTitle) },
            shape = RoundedCornerShape(8.dp),
            color = pristineSurface,
            contentColor = pristineIvory,
            border = BorderStroke(0.5.dp, pristineDivider),
        ) {
            Box {
                // matchParentSize takes the size of the Row without joining its measurement, so
                // the gradient never changes the card's height. It is declared first, so it draws
                // behind the content.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .background(
                            Brush.horizontalGradient(
                                listOf(
                                    pristineGold.copy(alpha = 0.09f),
                                    Color.Transparent,
                                    pristineSurfaceBright.copy(alpha = 0.34f),
                                ),
                            ),
                        ),
                )
                // Expanded mode raises the padding from 10dp to 14dp. It also enlarges the artwork
                // from 112dp to 138dp and the gap after it from 14dp to 20dp.
                Row(
                    modifier = Modifier.padding(if (expanded) 14.dp else 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    ArchiveArtwork(
                        artworkUrl,
                        null,
                        Modifier.size(if (expanded) 138.dp else 112.dp),
                    )
                    Spacer(Modifier.width(if (expanded) 20.dp else 14.dp))
                    // Weight 1f gives this column only the width left after the artwork and the
                    // 48dp circle. Long titles therefore ellipsize instead of pushing the circle
                    // off the card.
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                        Text(
                            text = if (isPlaying) tr("NOW PLAYING") else tr("CONTINUE LISTENING"),
                            style = MaterialTheme.typography.labelSmall,
                            color = pristineGold,
                            letterSpacing = 1.35.sp,
                        )
                        Spacer(Modifier.height(5.dp))
                        // The expanded layout uses the larger headlineMedium and so allows 2
                        // lines. The compact layout's smaller headlineSmall allows 3.
                        Text(
                            text = trackTitle,
                            maxLines = if (expanded) 2 else 3,
                            overflow = TextOverflow.Ellipsis,
                            style = if (expanded) MaterialTheme.typography.headlineMedium else MaterialTheme.typography.headlineSmall,
                        )
                        // A blank subtitle skips its spacer as well, so no empty 5dp gap is left
                        // under the title.
                        if (artistName.isNotBlank()) {
                            Spacer(Modifier.height(5.dp))
                            Text(
                                text = artistName,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.bodySmall,
                                color = pristineTextMuted,
                            )
                        }
                        Spacer(Modifier.height(10.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Both this icon and the circle's icon show GraphicEq while playing
                            // and PlayArrow otherwise. Keep them in step with the label text.
                            Icon(
                                imageVector = if (isPlaying) {
                                    Icons.Rounded.GraphicEq
                                } else {
                                    Icons.Rounded.PlayArrow
                                },
                                contentDescription = null,
                                tint = pristineGold,
                                modifier = Modifier.size(18.dp),
                            )
                            Spacer(Modifier.width(6.dp))
                            Text(
                                text = if (isPlaying) {
                                    tr("Open player")
                                } else {
                                    tr("Resume")
                                },
                                style = MaterialTheme.typography.labelLarge,
                                color = pristineGold,
                            )
                        }
                    }
                    // This circle has no click handler of its own. A tap on it reaches the
                    // Surface's onClick like a tap anywhere else on the card.
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .background(pristineGold, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            if (isPlaying) Icons.Rounded.GraphicEq else Icons.Rounded.PlayArrow,
                            contentDescription = null,
                            tint = pristineInk,
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun SectionHeading(
    title: String,
    body: String? = null,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null
) {
    // Bottom alignment lines the button up with the subtitle, or with the title when there is no
    // subtitle.
    Row(
        Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Bottom
    ) {
        // The weight lets the text column take all width the button leaves, so the button stays at
        // the right edge.
        Column(Modifier.weight(1f)) {
            Text(title, color = pristineIvory, style = MaterialTheme.typography.headlineSmall)
            if (body != null) {
                Text(body, color = pristineTextMuted, style = MaterialTheme.typography.bodySmall)
            }
        }
        // The button appears only when both a label and a callback are given; a label without a
        // callback shows nothing.
        if (actionLabel != null && onAction != null) {
            TextButton(onClick = onAction, contentPadding = PaddingValues(horizontal = 8.dp, vertical = 5.dp)) {
                Text(actionLabel, color = pristineGoldMuted, style = MaterialTheme.typography.labelMedium)
                Spacer(Modifier.width(3.dp))
                // No content description, because the label text already names the action.
                Icon(Icons.AutoMirrored.Rounded.ArrowForward, null, Modifier.size(15.dp), tint = pristineGoldMuted)
            }
        }
    }
}

@Composable
internal fun NewAtPristineCard(album: Album, width: Dp, onOpen: () -> Unit) {
    Column(Modifier.width(width).clickable(role = Role.Button, onClick = onOpen)) {
        ArchiveTileArtwork(album.artworkUrl, null, Modifier.fillMaxWidth().aspectRatio(1f))
        Spacer(Modifier.height(8.dp))
        Text(album.title, color = pristineIvory, fontFamily = pristineEditorialFontFamily, fontSize = 16.sp, lineHeight = 20.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // A blank artist drops this line, so cards can differ in height.
        if (album.artist.isNotBlank()) Text(album.artist, color = pristineTextMuted, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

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

// "Explore the archive" section: a heading and a row of tappable archive tiles.
@Composable
internal fun ExploreTheArchive(onExplore: () -> Unit) {
    /**
     * Labels are translated when the list is built, which happens again on each recomposition.
     * "A–Z" skips tr and shows verbatim in every locale.
     */
    val paths = listOf(
        ArchivePath(tr("Composers"), Icons.Rounded.Person),
        ArchivePath(tr("Artists"), Icons.Rounded.LibraryMusic),
        ArchivePath(tr("Ensembles"), Icons.Rounded.Groups),
        ArchivePath("A–Z", Icons.Rounded.SortByAlpha)
    )
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        SectionHeading(tr("Explore the archive"))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // All four tiles call the same argument-less onExplore, so the caller is never told
            // which tile was tapped.
            paths.forEach { path ->
                Surface(
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 78.dp)
                        .clickable(role = Role.Button, onClick = onExplore)
                        .semantics {
                            // This description replaces what a screen reader would announce for
                            // the whole tile. It reads as "Browse" plus the label, and the icon
                            // adds nothing because its description is null.
                            contentDescription = tr("Browse %1\$s", path.label)
                        },
                    shape = RoundedCornerShape(6.dp),
                    color = pristineSurface,
                    contentColor = pristineIvory,
                    border = BorderStroke(0.5.dp, pristineDivider)
                ) {
                    Column(
                        modifier = Modifier.padding(horizontal = 4.dp, vertical = 11.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            imageVector = path.icon,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = pristineGold
                        )
                        Spacer(Modifier.height(7.dp))
                        // Up to two lines let longer translated labels wrap. With Top alignment, a
                        // wrapped tile can grow taller than its neighbours, and the 78dp minimum
                        // keeps short ones from shrinking.
                        Text(
                            text = path.label,
                            color = pristineIvory,
                            style = MaterialTheme.typography.labelMedium,
                            textAlign = TextAlign.Center,
                            maxLines = 2
                        )
                    }
                }
            }
        }
    }
}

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

// Message and action button shown when the album catalogue has no entries; a null
// message falls back to the default text.
@Composable
internal fun EmptyCatalogue(error: String?, onRetry: () -> Unit) {
	Column(
		modifier = Modifier.fillMaxWidth().padding(vertical = 54.dp),
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.CenterHorizontally,
	) {
		// Only the fallback text goes through tr; a message supplied by the caller is shown
		// unchanged.
		Text(error ?: tr("The catalogue is presently empty"), color = pristineTextMuted, style = MaterialTheme.typography.bodyMedium)
		// The label reads "Retry" whatever the message, and onRetry runs on every tap, including
		// repeated ones.
		TextButton(onClick = onRetry) { Text(tr("Retry"), color = pristineGold) }
	}
}
