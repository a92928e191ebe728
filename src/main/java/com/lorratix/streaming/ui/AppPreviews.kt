/*
 * Builds Android Studio previews of the home shell and the contributor directory at phone and
 * tablet sizes, in portrait and landscape. Fixed sample albums, one playing track and a
 * contributor list feed the real composables. Every callback is a no-op, and artwork, loading and
 * errors are switched off, so the previews show layout only. The home previews all go through one
 * shared function, while each directory preview calls the grid or the full directory with its own
 * width flag and padding.
 */
package com.lorratix.streaming.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.lorratix.streaming.data.Album
import com.lorratix.streaming.data.CatalogueContributor
import com.lorratix.streaming.data.ContributorKind

/**
 * Six sample albums. The same list fills both the main and the new-releases rows on the home
 * screen, so both rows show identical content.
 */
private val previewAlbums = listOf(
    Album("a1", "Bach: Suites for Solo Cello (1957–59)", "János Starker", catalogueCode = "PACM133"),
    Album("a2", "Beethoven: The Complete String Quartets", "Budapest String Quartet", catalogueCode = "PASC700"),
    Album("a3", "Debussy and Ravel: Orchestral Works", "Charles Munch", catalogueCode = "PASC518"),
    Album("a4", "Mahler: Symphony No. 9", "Bruno Walter", catalogueCode = "PASC390"),
    Album("a5", "Mozart: Piano Concertos", "Clara Haskil", catalogueCode = "PACM081"),
    Album("a6", "Wagner at Bayreuth", "Hans Knappertsbusch", catalogueCode = "PACO164"),
)

/**
 * A single track in the READY, playing state at 56,000 of 152,000 ms, about 37% of the way
 * through. The queue holds only the current track at index 0, and the home screen reads its title
 * and artist.
 */
private val previewHomePlayer = PlayerUiState(
    currentTrack = PlayerUiTrack("t1", "Cello Suite No. 1: Prélude", "János Starker", "Bach: Suites for Solo Cello"),
    queue = listOf(PlayerUiTrack("t1", "Cello Suite No. 1: Prélude")),
    currentQueueIndex = 0,
    isPlaying = true,
    playbackState = PlayerPlaybackState.READY,
    positionMs = 56_000,
    durationMs = 152_000,
)

/**
 * Thirteen composers followed by two artists and one ensemble, passed unfiltered to views set to
 * the Composers category. Only the last composer sets sortName, giving one surname-first key among
 * plain display names. Ids a1 and a2 repeat album ids but belong to a separate list.
 */
private val previewContributors = listOf(
    CatalogueContributor("c1", "Johann Sebastian Bach", ContributorKind.Composer),
    CatalogueContributor("c2", "Hector Berlioz", ContributorKind.Composer),
    CatalogueContributor("c3", "Johannes Brahms", ContributorKind.Composer),
    CatalogueContributor("c4", "Claude Debussy", ContributorKind.Composer),
    CatalogueContributor("c5", "Antonín Dvořák", ContributorKind.Composer),
    CatalogueContributor("c6", "Edward Elgar", ContributorKind.Composer),
    CatalogueContributor("c7", "George Frideric Handel", ContributorKind.Composer),
    CatalogueContributor("c8", "Gustav Mahler", ContributorKind.Composer),
    CatalogueContributor("c9", "Wolfgang Amadeus Mozart", ContributorKind.Composer),
    CatalogueContributor("c10", "Maurice Ravel", ContributorKind.Composer),
    CatalogueContributor("c11", "Franz Schubert", ContributorKind.Composer),
    CatalogueContributor("c12", "Richard Strauss", ContributorKind.Composer),
    CatalogueContributor("c13", "Ralph Vaughan Williams", ContributorKind.Composer, sortName = "Vaughan Williams, Ralph"),
    CatalogueContributor("a1", "Clara Haskil", ContributorKind.Artist),
    CatalogueContributor("e1", "Budapest String Quartet", ContributorKind.Ensemble),
    CatalogueContributor("a2", "Elisabeth Schwarzkopf", ContributorKind.Artist),
)

/**
 * Two stacked annotations on one function give two previews with width and height swapped.
 */
@Preview(name = "Phone home", widthDp = 411, heightDp = 891)
@Preview(name = "Phone landscape home", widthDp = 891, heightDp = 411)
@Composable
private fun PhoneHomePreview() = AppChromePreview()

@Preview(name = "Tablet home", widthDp = 1200, heightDp = 800)
@Composable
private fun TabletHomePreview() = AppChromePreview()

@Preview(name = "Tablet portrait home", widthDp = 800, heightDp = 1200)
@Composable
private fun TabletPortraitHomePreview() = AppChromePreview()

/**
 * Uses wide = true with 34 dp padding, where the phone variant below uses false with 18 dp.
 */
@Preview(name = "Tablet contributors", widthDp = 1200, heightDp = 800)
@Composable
private fun TabletContributorsPreview() {
    PristineTheme {
        DirectoryGrid(
            category = BrowseCategory.Composers,
            contributors = previewContributors,
            onOpen = {},
            wide = true,
            horizontalPadding = 34.dp,
        )
    }
}

@Preview(name = "Phone contributors", widthDp = 390, heightDp = 700)
@Preview(name = "Phone contributors landscape", widthDp = 700, heightDp = 390)
@Composable
private fun PhoneContributorsPreview() {
    PristineTheme {
        DirectoryGrid(
            category = BrowseCategory.Composers,
            contributors = previewContributors,
            onOpen = {},
            wide = false,
            horizontalPadding = 18.dp,
        )
    }
}

/**
 * The uppercase query is compared against mixed-case names. Alphabetical order stays fixed because
 * the change callback does nothing.
 */
@Preview(name = "Tablet contributor search", widthDp = 1200, heightDp = 800)
@Composable
private fun TabletContributorSearchPreview() {
    PristineTheme {
        ContributorDirectory(
            category = BrowseCategory.Composers,
            onBack = {},
            searchQuery = "VAUGHAN",
            onSearchQueryChange = {},
            viewMode = ContributorBrowseOrder.Alphabetical,
            onViewModeChange = {},
            contributors = previewContributors,
            onOpen = {},
            wide = true,
            horizontalPadding = 34.dp,
        )
    }
}

/**
 * Shared by all home previews. Every callback is a no-op, so only layout and static state vary
 * across sizes.
 */
@Composable
private fun AppChromePreview() {
    PristineTheme {
        // The shell passes its layout width flag into the miniPlayer lambda, which forwards it to
        // MiniPlayer.
        PristineAppShell(
            destination = AppDestination.Home,
            onDestination = {},
            miniPlayer = { wideLayout -> MiniPlayer(previewHomePlayer, wideLayout = wideLayout) },
        ) {
            // Artwork is null, loading is false and error is null, so only the loaded state
            // appears. No album is marked as a favourite.
            HomeScreen(
                albums = previewAlbums,
                newAlbums = previewAlbums,
                favouriteAlbumIds = emptySet(),
                currentTitle = previewHomePlayer.currentTrack?.title,
                currentSubtitle = previewHomePlayer.currentTrack?.artist,
                currentArtworkUrl = null,
                isPlaying = previewHomePlayer.isPlaying,
                loading = false,
                error = null,
                onOpenNowPlaying = {},
                onAlbum = {},
                onToggleFavourite = {},
                onRetry = {},
            )
        }
    }
}
