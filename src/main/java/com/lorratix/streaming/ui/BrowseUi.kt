/*
 * Builds the Browse tab: a heading, a status line with a refresh or sign-in action, a scrolling
 * row of category chips, and a pull-to-refresh area that fills the rest. Albums and New show an
 * artwork grid of browseAlbums. Every other category shows a contributor directory that filters
 * names by substring and lists them either in the given order or grouped A–Z with jump letters.
 * Category changes, refresh and opening an item are all reported to the caller. The screen itself
 * keeps only a map of directory state per category, which lasts as long as BrowseScreen stays
 * composed. The A–Z view sorts with the default-locale Collator, gives each name a heading through
 * directoryLetter, and relies on heading indices that match the list's item order.
 */
package com.lorratix.streaming.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.lorratix.streaming.data.Album
import com.lorratix.streaming.data.CatalogueContributor
import com.lorratix.streaming.i18n.tr
import java.text.Collator
import java.text.Normalizer
import kotlinx.coroutines.launch

// Browse: the category chips, the refresh line, and either the album grid or the contributor
// directory of the chosen category.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BrowseScreen(
    browseCategory: BrowseCategory,
    onCategoryChange: (BrowseCategory) -> Unit,
    browseAlbums: List<Album>,
    contributors: List<CatalogueContributor>,
    loading: Boolean,
    catalogueStatus: String,
    catalogueRefreshing: Boolean,
    signInRequired: Boolean,
    onRefreshCatalogue: () -> Unit,
    onAlbumClick: (Album) -> Unit,
    onContributorClick: (CatalogueContributor) -> Unit,
    modifier: Modifier = Modifier,
) {
    // One directory state per category, so each keeps its filter, order and place while Browse
    // stays open.
    val directories = remember { mutableMapOf<BrowseCategory, ContributorDirectoryState>() }
    // statusBarsPadding keeps the heading clear of the status bar. maxWidth is measured after that
    // padding.
    BoxWithConstraints(modifier.fillMaxSize().statusBarsPadding()) {
        val wide = maxWidth >= 720.dp
        val pad = if (wide) 34.dp else 18.dp
        Column(Modifier.fillMaxSize()) {
            Text(tr("Browse"), Modifier.padding(start = pad, end = pad, top = 18.dp).semantics { heading() }, color = pristineIvory, fontFamily = pristineEditorialFontFamily, style = MaterialTheme.typography.headlineMedium)
            Text(tr("The complete Pristine archive, arranged your way"), Modifier.padding(horizontal = pad), color = pristineTextMuted, style = MaterialTheme.typography.bodyMedium)
            Row(Modifier.fillMaxWidth().padding(horizontal = pad), verticalAlignment = Alignment.CenterVertically) {
                // The status text takes the leftover width, so the spinner and button stay at the
                // end of the row however long the text is.
                Text(catalogueStatus, Modifier.weight(1f), color = pristineTextMuted, style = MaterialTheme.typography.bodySmall)
                if (catalogueRefreshing) CircularProgressIndicator(Modifier.size(16.dp), color = pristineGold, strokeWidth = 2.dp)
                // While sign-in is required the same action offers sign-in; the caller decides.
                TextButton(onClick = onRefreshCatalogue) { Text(if (signInRequired) tr("Sign in") else tr("Refresh catalogue"), color = pristineGold) }
            }
            // One chip per BrowseCategory entry, in declaration order. Horizontal scroll keeps
            // every chip reachable on narrow screens.
            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = pad), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                BrowseCategory.entries.forEach { category ->
                    FilterChip(selected = category == browseCategory, onClick = { onCategoryChange(category) }, label = { Text(category.label) })
                }
            }
            // weight(1f) gives the content all the height left under the chips. Pulling down calls
            // the same onRefreshCatalogue as the text button.
            PullToRefreshBox(isRefreshing = catalogueRefreshing, onRefresh = onRefreshCatalogue, modifier = Modifier.weight(1f).fillMaxWidth()) {
                // Both album categories draw the same browseAlbums list. Which albums it holds for
                // Albums or New is up to the caller.
                if (browseCategory == BrowseCategory.Albums || browseCategory == BrowseCategory.New) {
                    BrowseAlbumGrid(browseAlbums, loading, wide, pad, onAlbumClick)
                } else if (loading && contributors.isEmpty()) {
                    BrowseEmpty(null)
                } else {
                    // The entry is created on the first visit to a category, with an empty filter,
                    // alphabetical order and scroll at the top. The map itself is not observed,
                    // but the state holders inside it are, so typing or changing order recomposes
                    // as usual.
                    val directory = directories.getOrPut(browseCategory) { ContributorDirectoryState(mutableStateOf(""), mutableStateOf(true), LazyListState()) }
                    ContributorDirectory(
                        category = browseCategory,
                        onBack = { onCategoryChange(BrowseCategory.Albums) },
                        searchQuery = directory.filter.value,
                        onSearchQueryChange = { directory.filter.value = it },
                        viewMode = if (directory.alphabetical.value) ContributorBrowseOrder.Alphabetical else ContributorBrowseOrder.Catalogue,
                        onViewModeChange = { directory.alphabetical.value = it == ContributorBrowseOrder.Alphabetical },
                        contributors = contributors,
                        onOpen = onContributorClick,
                        wide = wide,
                        horizontalPadding = pad,
                        listState = directory.listState,
                    )
                }
            }
        }
    }
}

@Composable
private fun BrowseAlbumGrid(albums: List<Album>, loading: Boolean, wide: Boolean, pad: Dp, onAlbumClick: (Album) -> Unit) {
    // With no albums there is no grid: a spinner while loading, otherwise the "No catalogue
    // entries found" message. The early return skips the grid entirely.
    if (albums.isEmpty()) {
        BrowseEmpty(if (loading) null else tr("No catalogue entries found"))
        return
    }
    LazyVerticalGrid(
        columns = GridCells.Adaptive(if (wide) 172.dp else 150.dp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = pad, top = 12.dp, end = pad, bottom = 120.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The count header spans the whole first row, like the header in the collection grid.
        item(span = { GridItemSpan(maxLineSpan) }) { Text(tr("%1\$s albums", albums.size), color = pristineTextMuted, style = MaterialTheme.typography.labelMedium) }
        items(albums.size, key = { albums[it].id }) { index ->
            val album = albums[index]
            // The whole tile is one button. The artwork has no description because the title text
            // below already names the album.
            Column(Modifier.fillMaxWidth().clickable(role = Role.Button) { onAlbumClick(album) }) {
                AsyncImage(
                    model = album.artworkUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(10.dp)).background(pristineSurfaceRaised),
                    contentScale = ContentScale.Crop,
                )
                Spacer(Modifier.height(8.dp))
                Text(album.title, color = pristineIvory, fontFamily = pristineEditorialFontFamily, maxLines = 2, overflow = TextOverflow.Ellipsis)
                if (album.artist.isNotBlank()) Text(album.artist, color = pristineTextMuted, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

// A spinner while the list is still loading, otherwise the message.
@Composable
private fun BrowseEmpty(message: String?) {
    // verticalScroll makes even the empty state scrollable, so the pull-to-refresh gesture above
    // it still has a scroll to react to.
    Box(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(32.dp), contentAlignment = Alignment.TopCenter) {
        if (message == null) CircularProgressIndicator(color = pristineGold, strokeWidth = 2.dp) else Text(message, color = pristineTextMuted)
    }
}

/**
 * Composer, artist or ensemble directory: a name filter, the order choice, and the names either
 * A–Z with jump letters or in catalogue order. System Back returns to the album categories.
 */
@Composable
internal fun ContributorDirectory(
    category: BrowseCategory,
    onBack: () -> Unit,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    viewMode: ContributorBrowseOrder,
    onViewModeChange: (ContributorBrowseOrder) -> Unit,
    contributors: List<CatalogueContributor>,
    onOpen: (CatalogueContributor) -> Unit,
    wide: Boolean,
    horizontalPadding: Dp,
    listState: LazyListState = rememberLazyListState(),
) {
    // While the directory is shown, system Back calls onBack instead of leaving the activity. The
    // handler goes away with the directory.
    BackHandler(onBack = onBack)
    // Only the trimmed query is matched; the field keeps the raw text. A query of only spaces
    // trims to empty, and contains("") is true for every name, so all names are shown.
    val query = searchQuery.trim()
    // The filter is a case-insensitive substring test on displayName. For example, "bach" matches
    // "J. S. Bach". Keying on the trimmed query means adding trailing spaces does not filter
    // again.
    val shown = remember(contributors, query) { contributors.filter { it.displayName.contains(query, ignoreCase = true) } }
    Column(Modifier.fillMaxSize()) {
        OutlinedTextField(
            value = searchQuery,
            onValueChange = onSearchQueryChange,
            modifier = Modifier.fillMaxWidth().padding(horizontal = horizontalPadding, vertical = 8.dp),
            label = { Text(tr("Filter %1\$s", category.label)) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            trailingIcon = if (searchQuery.isEmpty()) null else {
                { IconButton(onClick = { onSearchQueryChange("") }) { Icon(Icons.Default.Close, contentDescription = tr("Clear contributor filter")) } }
            },
            singleLine = true,
        )
        Row(Modifier.fillMaxWidth().padding(horizontal = horizontalPadding), verticalAlignment = Alignment.CenterVertically) {
            // The counter says "shown" with no filter and "matches" with one, and counts the same
            // filtered list in both cases.
            Text(if (query.isEmpty()) tr("%1\$s shown", shown.size) else tr("%1\$s matches", shown.size), Modifier.weight(1f), color = pristineTextMuted, style = MaterialTheme.typography.labelMedium)
            // The chip shows as selected in catalogue order, and each tap switches to the other
            // order.
            FilterChip(
                selected = viewMode == ContributorBrowseOrder.Catalogue,
                onClick = { onViewModeChange(if (viewMode == ContributorBrowseOrder.Catalogue) ContributorBrowseOrder.Alphabetical else ContributorBrowseOrder.Catalogue) },
                label = { Text(tr("Catalogue order")) },
            )
        }
        when {
            // The branches are tested in order. An empty result with a query explains the mismatch
            // before the generic message is used.
            shown.isEmpty() && query.isNotEmpty() -> BrowseEmpty(tr("No names match “%1\$s”", query))
            shown.isEmpty() -> BrowseEmpty(tr("No catalogue entries found"))
            viewMode == ContributorBrowseOrder.Alphabetical -> DirectoryGrid(category, shown, onOpen, wide, horizontalPadding, listState)
            else -> LazyColumn(Modifier.fillMaxSize(), state = listState, contentPadding = PaddingValues(start = horizontalPadding, end = horizontalPadding, bottom = 120.dp)) {
                items(shown.size, key = ContributorItemKey({ it.id }, shown)) { ContributorItemContent(shown[it], onOpen) }
            }
        }
    }
}

/**
 * The A–Z directory: names sorted by their sort name under letter headings, with a row of letters
 * (a column beside the list when [wide]) that jumps to each heading.
 */
@Composable
internal fun DirectoryGrid(
    category: BrowseCategory,
    contributors: List<CatalogueContributor>,
    onOpen: (CatalogueContributor) -> Unit,
    wide: Boolean,
    horizontalPadding: Dp,
    listState: LazyListState = rememberLazyListState(),
) {
    // Names sort by sortName, falling back to displayName, with the default locale's Collator, so
    // accents sort near their base letter. groupBy keeps the sorted order inside each section and
    // orders sections by where their first name appears.
    val sections = remember(category, contributors) {
        contributors.sortedWith(compareBy(Collator.getInstance()) { it.sortName ?: it.displayName })
            .groupBy { directoryLetter(it.sortName ?: it.displayName) }
            .map { (label, names) -> ContributorDirectorySection(label, names) }
    }
    // Each section takes one heading item plus its names, so a heading's index is the sum before it.
    val headingIndex = sections.zip(sections.runningFold(0) { index, section -> index + 1 + section.contributors.size }).associate { (section, index) -> section.label to index }
    val scope = rememberCoroutineScope()
    // For example, section A with 2 names and B with 3 gives running totals 0, 3 and 6, so A jumps
    // to item 0 and B to item 3. A letter with no section gets null and is drawn dimmed and
    // disabled.
    val letters: @Composable () -> Unit = {
        (('A'..'Z').map { it.toString() } + "#").forEach { letter ->
            val index = headingIndex[letter]
            Text(
                letter,
                Modifier
                    .clip(CircleShape)
                    .clickable(enabled = index != null, role = Role.Button) { if (index != null) scope.launch { listState.scrollToItem(index) } }
                    .semantics { contentDescription = if (index != null) tr("Jump to %1\$s", letter) else tr("%1\$s, no entries", letter) }
                    .padding(horizontal = 7.dp, vertical = 5.dp),
                color = if (index != null) pristineGold else pristineTextMuted.copy(alpha = 0.45f),
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
    // The list takes its modifier from the caller, so the wide layout can make it share a row and
    // the narrow one can share a column.
    val list: @Composable (Modifier) -> Unit = { listModifier ->
        LazyColumn(listModifier, state = listState, contentPadding = PaddingValues(start = horizontalPadding, end = horizontalPadding, bottom = 120.dp)) {
            // Headings use keys prefixed "section:", which keeps them apart from the contributor
            // keys in the same list. Each heading is exactly one item, as the index sums require.
            sections.forEach { section ->
                item(key = "section:" + section.label) {
                    Text(section.label, Modifier.padding(top = 18.dp, bottom = 2.dp).semantics { heading() }, color = pristineGold, fontFamily = pristineEditorialFontFamily, style = MaterialTheme.typography.titleLarge)
                }
                items(section.contributors.size, key = ContributorItemKey({ it.id }, section.contributors)) { ContributorItemContent(section.contributors[it], onOpen) }
            }
        }
    }
    // On wide screens the letters form a scrolling column to the right of the list. Otherwise they
    // form a scrolling row above it.
    if (wide) {
        Row(Modifier.fillMaxSize()) {
            list(Modifier.weight(1f).fillMaxHeight())
            Column(Modifier.fillMaxHeight().verticalScroll(rememberScrollState()).padding(end = horizontalPadding / 2), horizontalAlignment = Alignment.CenterHorizontally) { letters() }
        }
    } else {
        Column(Modifier.fillMaxSize()) {
            // Subtracting the letters' own 7dp side padding lines the first letter's glyph up with
            // the list text. For example, 18dp of page padding becomes 11dp here.
            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = horizontalPadding - 7.dp)) { letters() }
            list(Modifier.weight(1f).fillMaxWidth())
        }
    }
}

// The heading letter of a name: its first letter without accents, or # for anything else.
private fun directoryLetter(name: String): String {
    // NFD splits a letter from its accent, so the first char is the base letter. For example,
    // "Élan" gives "E" and "1812" gives "#". An empty or blank name gives null, and so "#". A
    // letter with no decomposition outside A–Z, such as Ø, also falls under "#".
    val first = Normalizer.normalize(name.trim().take(1), Normalizer.Form.NFD).firstOrNull()?.uppercaseChar()
    return if (first != null && first in 'A'..'Z') first.toString() else "#"
}

// Round thumbnail of a contributor, or the initial of the name while there is no picture.
@Composable
internal fun ContributorAvatar(contributor: CatalogueContributor) {
    Box(Modifier.size(44.dp).clip(CircleShape).background(pristineSurfaceRaised), contentAlignment = Alignment.Center) {
        // The thumbnail is used first, and the full image only when there is no thumbnail.
        val image = contributor.thumbnailUrl ?: contributor.imageUrl
        if (image != null) {
            AsyncImage(model = image, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            // The fallback shows the first character of the display name in upper case. An empty
            // name leaves the circle blank.
            Text(contributor.displayName.take(1).uppercase(), color = pristineGold, fontFamily = pristineEditorialFontFamily, style = MaterialTheme.typography.titleMedium)
        }
    }
}
