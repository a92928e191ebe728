/*
 * Shows catalogue search as a column: a query field, a progress bar while `loading` is true, a
 * no-match message, and a lazy list of grouped results. The field is controlled. Each edit, and
 * the clear button, goes up through `onQueryChange`, and the text only changes when the caller
 * passes the new `query` back. `SearchScreen` passes its `onSearch` as the list's `onLoadMore`.
 * Reaching the end of the list therefore makes the same call as the keyboard's search action.
 * `SearchResultsList` watches the list layout to find its end, and builds three optional sections,
 * each with a heading row and keyed rows.
 */
package com.lorratix.streaming.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lorratix.streaming.data.Album
import com.lorratix.streaming.data.CatalogueContributor
import com.lorratix.streaming.data.CatalogueSearchResults
import com.lorratix.streaming.data.Track
import com.lorratix.streaming.i18n.tr
import kotlinx.coroutines.flow.distinctUntilChanged

// Search: the query field and the results, grouped into albums, tracks and people.
@Composable
fun SearchScreen(
    query: String,
    results: CatalogueSearchResults,
    loading: Boolean,
    onQueryChange: (String) -> Unit,
    onSearch: () -> Unit,
    onAlbumClick: (Album) -> Unit,
    onPlayTrack: (List<Track>, Int) -> Unit,
    onToggleAlbumFavorite: (Album) -> Unit,
    onContributorClick: (CatalogueContributor) -> Unit,
    modifier: Modifier = Modifier,
) {
    // `statusBarsPadding` keeps the query field below the system status bar, because the column
    // fills the whole screen.
    Column(modifier.fillMaxSize().statusBarsPadding()) {
        // The trailing clear icon is built only while the query is non-empty. It clears by calling
        // `onQueryChange("")`, so the caller's state stays the single source of the text.
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 12.dp),
            label = { Text(tr("Search the complete Pristine catalogue")) },
            placeholder = { Text(tr("Album, track, composer, artist, ensemble or code")) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            trailingIcon = if (query.isEmpty()) null else {
                { IconButton(onClick = { onQueryChange("") }) { Icon(Icons.Default.Close, contentDescription = tr("Clear search")) } }
            },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onSearch() }),
        )
        // The bar sits between the field and the results, so it shows above whatever results are
        // already listed, including earlier pages.
        if (loading) LinearProgressIndicator(Modifier.fillMaxWidth(), color = pristineGold)
        // The message needs all three conditions. A blank or whitespace-only query, or a search
        // still in flight, shows no "no matches" text even when `results` is empty.
        if (query.isNotBlank() && !loading && results.isEmpty) {
            // The query is trimmed before it fills `%1$s`, so a typed "bach " is shown as “bach”
            // in the message.
            Text(tr("No matches for “%1\$s”", query.trim()), Modifier.padding(18.dp), color = pristineTextMuted)
        }
        SearchResultsList(results, onAlbumClick, onToggleAlbumFavorite, onPlayTrack, onContributorClick, onLoadMore = onSearch)
    }
}

/**
 * The grouped results. Reaching the last row asks [onLoadMore] for the next page once; it asks
 * again only after the list has grown and its new end is reached.
 */
@Composable
internal fun SearchResultsList(
    results: CatalogueSearchResults,
    onAlbumClick: (Album) -> Unit,
    onToggleAlbumFavorite: (Album) -> Unit,
    onPlayTrack: (List<Track>, Int) -> Unit,
    onContributorClick: (CatalogueContributor) -> Unit,
    onLoadMore: () -> Unit,
    state: LazyListState = rememberLazyListState(),
) {
    // The effect below runs for as long as `state` is unchanged. Reading `onLoadMore` through this
    // holder means that effect calls the newest lambda after recomposition, without restarting.
    val latestOnLoadMore = rememberUpdatedState(onLoadMore)
    // The effect is keyed only on the list state, so it restarts only when a different
    // `LazyListState` is passed in.
    LaunchedEffect(state) {
        SearchResultsListFilter(
            snapshotFlow {
                // `totalItemsCount` counts the heading rows as well as result rows. With 3 albums
                // and 2 tracks there are 7 items, and the end is reached when the last visible
                // index is 6.
                val layout = state.layoutInfo
                // The `totalItemsCount > 0` guard makes an empty list report false.
                // `distinctUntilChanged` then passes on only the flips between "not at end" and
                // "at end".
                layout.totalItemsCount > 0 && (layout.visibleItemsInfo.lastOrNull()?.index ?: -1) >= layout.totalItemsCount - 1
            }.distinctUntilChanged(),
        ).collect(SearchResultsListLoadMore(latestOnLoadMore))
    }
    // People are listed composers first, then artists, then ensembles. The same contributor can
    // appear in more than one of these lists.
    val people = results.composers + results.artists + results.ensembles
    // The 120dp bottom padding lets the last row scroll up past the bottom edge of the list.
    LazyColumn(Modifier.fillMaxSize(), state = state, contentPadding = PaddingValues(start = 18.dp, end = 18.dp, bottom = 120.dp)) {
        if (results.albums.isNotEmpty()) {
            // The album row content is built once per section and then called for each index, with
            // the item scope passed as `this`.
            val albumRow = SearchResultsItemContent(results.albums, onAlbumClick, onToggleAlbumFavorite)
            // Headings use fixed keys. Result keys all carry a prefix, so a heading key cannot
            // equal a result key.
            item(key = "albums") { SearchResultsHeading(tr("Albums")) }
            // Keys must be unique across the whole `LazyColumn`. The "album:" prefix keeps an
            // album id from clashing with a track id of the same value.
            items(
                results.albums.size,
                key = SearchResultsItemKey({ "album:" + (it as Album).id }, results.albums),
                contentType = SearchResultsItemContentType(SearchResultsNoContentType, results.albums),
            ) { albumRow(this, it) }
        }
        if (results.tracks.isNotEmpty()) {
            item(key = "tracks") { SearchResultsHeading(tr("Tracks")) }
            // Rows are keyed by track id, so appending a page keeps the identity and scroll
            // position of rows already shown.
            items(results.tracks.size, key = { "track:" + results.tracks[it].id }) { index ->
                val track = results.tracks[index]
                // Blank parts are dropped before joining. Artist "A" and album "B" give "A · B",
                // artist "A" with a blank album gives "A", and both blank give "", which hides the
                // subtitle.
                SearchResultRow(track.title, listOf(track.artist, track.album).filter { it.isNotBlank() }.joinToString(" · "), SearchResultsPlayTrack(onPlayTrack, results, index))
            }
        }
        // This section appears when any of the three contributor lists is non-empty.
        if (people.isNotEmpty()) {
            item(key = "people") { SearchResultsHeading(tr("People and ensembles")) }
            // One person can be listed under more than one kind, so the kind is part of the key.
            items(people.size, key = { "${people[it].kind}:${people[it].id}" }) { index ->
                val person = people[index]
                // The subtitle is the kind's `name` shown as it stands; it is not passed through
                // `tr`.
                SearchResultRow(person.displayName, person.kind.name, SearchResultsContributorClick(onContributorClick, person))
            }
        }
    }
}

/**
 * The heading semantics let screen readers jump between the Albums, Tracks and People sections.
 */
@Composable
private fun SearchResultsHeading(title: String) {
    Text(title, Modifier.padding(top = 18.dp, bottom = 4.dp).semantics { heading() }, color = pristineGold, fontFamily = pristineEditorialFontFamily, style = MaterialTheme.typography.titleLarge)
}

// A track or person row: the whole row is the tap target.
@Composable
private fun SearchResultRow(title: String, subtitle: String, onClick: () -> Unit) {
    // `clickable` comes before `padding`, so the vertical padding is part of the tap area too.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 11.dp)) {
        Text(title, color = MaterialTheme.colorScheme.onSurface, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // A blank subtitle is left out instead of drawing an empty line.
        if (subtitle.isNotBlank()) Text(subtitle, color = pristineTextMuted, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
    // The divider is drawn after the row's column and outside it, so it is not part of the tap
    // target.
    HorizontalDivider(color = pristineDivider)
}
