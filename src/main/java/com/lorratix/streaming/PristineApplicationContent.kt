/*
 * Builds the app's two top-level Compose trees: a signed-out stack of login, help and introduction
 * layers, and a signed-in screen chosen from shared state. Both classes get their state as State
 * or MutableState holders from the caller, so values written to those holders here can be seen by
 * anything else that holds the same instances. The signed-in screen is picked in a fixed order: an
 * open album first, then an open collection, then the current destination, with help as the
 * fallback. Callbacks are wrapped in remember, keyed on what they capture. Callbacks that read
 * appState read its value when they run, not when they were created.
 */
package com.lorratix.streaming

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.lorratix.streaming.data.Album
import com.lorratix.streaming.data.Track
import com.lorratix.streaming.help.HelpIntroductionStore
import com.lorratix.streaming.i18n.tr
import com.lorratix.streaming.library.LibraryState
import com.lorratix.streaming.playback.PlayerConnection
import com.lorratix.streaming.playback.PlayerState
import com.lorratix.streaming.ui.AlbumDetailScreen
import com.lorratix.streaming.ui.AlbumGridScreen
import com.lorratix.streaming.ui.AppDestination
import com.lorratix.streaming.ui.BrowseCategory
import com.lorratix.streaming.ui.BrowseScreen
import com.lorratix.streaming.ui.FirstRunIntroduction
import com.lorratix.streaming.ui.HelpScreen
import com.lorratix.streaming.ui.HomeScreen
import com.lorratix.streaming.ui.LibraryScreen
import com.lorratix.streaming.ui.PlayerUiState
import com.lorratix.streaming.ui.SearchScreen
import com.lorratix.streaming.ui.catalogueStatus

/**
 * Holds the signed-out flags; Content must be called from composition. Help and the introduction
 * are separate flags, so both layers can be visible at once. In the Box, later children are drawn
 * on top, so the introduction covers help, and help covers the login screen.
 */
class PristineSignedOutContent(
    private val model: MainViewModel,
    private val showSignIn: MutableState<Boolean>,
    private val showSignedOutHelp: MutableState<Boolean>,
    private val showSignedOutIntroduction: MutableState<Boolean>,
    private val introductionStore: HelpIntroductionStore,
    private val showIntroduction: MutableState<Boolean>,
    private val appState: State<AppState>,
) {
    /** Pristine's signed-out content: the login screen, with help and the first-run introduction above it. */
    @Composable
    fun Content() {
        // Signed out: LoginScreen fills the viewport; the help route and the introduction are layered above it.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart,) {
        // loading and error are read from appState on each recomposition. The three trailing
        // lambdas are passed by position, so their order must match LoginScreen's parameters:
        // dismiss the error, set showSignIn, then open help.
        LoginScreen(loading = appState.value.loading,
            error = appState.value.error,
            model::dismissError,{showSignIn.value = true},{showSignedOutHelp.value = true},)
        // Drawn after LoginScreen in the Box, so help covers it; safeDrawingPadding keeps help
        // clear of system bars and cutouts.
        if (showSignedOutHelp.value) {
            // The introduction action leaves help for the introduction, while back only hides help.
            HelpScreen(
                onShowIntroduction = {
                    showSignedOutHelp.value = false
                    showSignedOutIntroduction.value = true
                },
                onBack = {showSignedOutHelp.value = false},
                modifier = Modifier.safeDrawingPadding(),
            )
        }
        // Checked after help, so the introduction draws above it; the help screen's introduction
        // action clears help first anyway.
        if (showSignedOutIntroduction.value) {
            // On finish, completion is recorded in introductionStore, then the shared
            // showIntroduction flag and the signed-out flag are both cleared, so neither flag
            // keeps the introduction on screen.
            FirstRunIntroduction(onFinished = {introductionStore.markComplete()
            showIntroduction.value = false
            showSignedOutIntroduction.value = false},)
        }
    }
    }

}

/**
 * A composable function object that picks one signed-in screen per composition from the state
 * holders it was given. The code shown here never writes destination. It writes only
 * showNowPlaying, showSignIn, showIntroduction, playlistTrack and playlistAlbum, and it sends all
 * data changes through the view model or the player connection.
 */
class PristineSignedInContent(
    private val vm: MainViewModel,
    private val context: Context,
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val player: PlayerConnection,
    private val appState: State<AppState>,
    private val playerUiState: PlayerUiState,
    private val showNowPlaying: MutableState<Boolean>,
    private val showSignIn: MutableState<Boolean>,
    private val showIntroduction: MutableState<Boolean>,
    private val playback: State<PlayerState>,
    private val libraryState: State<LibraryState>,
    private val playlistTrack: MutableState<Track?>,
    private val playlistAlbum: MutableState<Album?>,
    private val destination: MutableState<AppDestination>
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        // An open album takes priority over an open collection and over every destination; the
        // screens below appear only while selectedAlbum is null.
        if (appState.value.selectedAlbum != null) {
            // State.value is not a stable value, so Kotlin cannot smart cast it after the null
            // check, and requireNotNull reads it again. The callbacks below capture this local and
            // are remembered with it as a key, so a different album gives new lambdas bound to
            // that album.
            val selectedAlbum = requireNotNull(appState.value.selectedAlbum)
            // favoriteTrackIds is rebuilt as a new set on each recomposition. Adding a track to a
            // playlist only records it in playlistTrack, and adding the album only records it in
            // playlistAlbum; nothing is added at this point.
            AlbumDetailScreen(
                album = selectedAlbum,
                playback = playback.value,
                isAlbumFavourite = libraryState.value.isAlbumFavorite(selectedAlbum.id),
                favoriteTrackIds = libraryState.value.favoriteTracks.mapTo(mutableSetOf()) { it.id },
                onPlay = remember(context, permissionLauncher, player, selectedAlbum, appState) {
                    {
                        // The permission step runs before play on every tap, using the launcher
                        // the caller owns.
                        ensureNotificationPermission(context, permissionLauncher)
                        // "Play album" starts the album's first track, with the album context as
                        // onPlayTrack reads it.
                        player.play(selectedAlbum.tracks, 0, appState.value.playbackAlbumContext)
                    }
                },
                onPlayTrack = remember(context, permissionLauncher, player, selectedAlbum, appState) {
                    { index: Int ->
                        ensureNotificationPermission(context, permissionLauncher)
                        // Passes the full track list with the tapped position, e.g. tapping the
                        // third track gives index 2. appState.value is read at tap time, so the
                        // latest playbackAlbumContext goes with it.
                        player.play(selectedAlbum.tracks, index, appState.value.playbackAlbumContext)
                    }
                },
                onPlayNext = remember(player) { player::playNext },
                onAddToQueue = remember(player) { player::addToQueue },
                onToggleTrackFavorite = remember(vm, selectedAlbum) { { track -> vm.toggleTrackFavourite(track, selectedAlbum.id) } },
                onAddTrackToPlaylist = remember { { playlistTrack.value = it } },
                onAddAlbumToPlaylist = remember(selectedAlbum) { { playlistAlbum.value = selectedAlbum } },
                onToggleAlbumFavorite = remember(vm, selectedAlbum) { { vm.toggleAlbumFavourite(selectedAlbum) } }
            )
        } else {
            // collectionTitle being non-null is the only test for whether a collection is open.
            if (appState.value.collectionTitle != null) {
                // Errors are hidden while signInRequired is true. A tapped album opens with
                // collectionAlbums as its context, read from appState at tap time.
                AlbumGridScreen(
                    title = requireNotNull(appState.value.collectionTitle),
                    subtitle = tr("Main catalogue"),
                    albums = appState.value.collectionAlbums,
                    loading = appState.value.loading,
                    error = if (appState.value.signInRequired) null else appState.value.error,
                    favoriteAlbumIds = libraryState.value.favoriteAlbums.mapTo(mutableSetOf()) { it.id },
                    onAlbumClick = remember(vm, appState) { { album -> vm.openAlbumInContext(album, appState.value.collectionAlbums) } },
                    onToggleFavorite = remember(vm) { vm::toggleAlbumFavourite },
                    onAddToPlaylist = remember { { playlistAlbum.value = it } }
                )
            } else if (destination.value == AppDestination.Home) {
                // The subtitle joins the non-blank artist and album with " · ": artist "A" with a
                // blank album gives "A", both present gives "A · B", and no current track gives
                // null. loading is true while loading, or while a refresh runs on an empty
                // catalogue, so a refresh over albums already loaded keeps showing them.
                HomeScreen(
                    albums = appState.value.albums,
                    newAlbums = appState.value.newAlbums,
                    favouriteAlbumIds = libraryState.value.favoriteAlbums.mapTo(mutableSetOf()) { it.id },
                    currentTitle = playerUiState.currentTrack?.title,
                    currentSubtitle = playerUiState.currentTrack?.let { listOf(it.artist, it.album).filter { part -> part.isNotBlank() }.joinToString(" · ") },
                    currentArtworkUrl = playerUiState.currentTrack?.artworkUrl,
                    isPlaying = playerUiState.isPlaying,
                    onOpenNowPlaying = remember(playerUiState, showNowPlaying) {
                        {
                            // Now playing opens only when the player has media; with nothing
                            // loaded the tap does nothing.
                            if (playerUiState.hasMedia) {
                                showNowPlaying.value = true
                            }
                        }
                    },
                    loading = appState.value.loading || (appState.value.catalogueRefreshing && appState.value.albums.isEmpty()),
                    error = if (appState.value.signInRequired) {
                        // While sign-in is required Home shows no error, not even a failed
                        // catalogue status.
                        null
                    } else {
                        // An explicit error comes first. Otherwise a catalogueStatus of exactly
                        // "FAILED" is turned into display text by catalogueStatus(), and any other
                        // status gives no error.
                        appState.value.error
                            ?: if (appState.value.catalogueStatus == "FAILED") catalogueStatus(appState.value.catalogueStatus) else null
                    },
                    onAlbum = remember(vm, appState) {
                        { album ->
                            val albumsInContext = if (appState.value.newAlbums.any { it.id == album.id }) appState.value.newAlbums else appState.value.albums
                            // The context is newAlbums when the tapped album's id is in it,
                            // otherwise the main albums list, so an album in both lists opens
                            // within newAlbums.
                            vm.openAlbumInContext(album, albumsInContext)
                        }
                    },
                    onToggleFavourite = remember(vm) { vm::toggleAlbumFavourite },
                    onRetry = remember(vm) { LoadAlbums(vm) }
                )
            } else if (destination.value == AppDestination.Browse) {
                // In the Albums category the main albums list is shown instead of browseAlbums,
                // and onAlbumClick makes the same choice, so the context passed matches what is on
                // screen.
                BrowseScreen(
                    browseCategory = appState.value.browseCategory,
                    onCategoryChange = remember(vm) { vm::selectBrowseCategory },
                    browseAlbums = if (appState.value.browseCategory == BrowseCategory.Albums) appState.value.albums else appState.value.browseAlbums,
                    contributors = appState.value.contributors,
                    loading = appState.value.loading,
                    catalogueStatus = if (appState.value.signInRequired) tr("Sign in required") else catalogueStatus(appState.value.catalogueStatus),
                    catalogueRefreshing = appState.value.catalogueRefreshing,
                    signInRequired = appState.value.signInRequired,
                    onRefreshCatalogue = remember(vm, appState, showSignIn) {
                        {
                            // Refresh also acts as a sign-in prompt: while sign-in is required it
                            // only sets showSignIn and never asks the view model to refresh.
                            if (appState.value.signInRequired) {
                                showSignIn.value = true
                            } else {
                                vm.requestCatalogueRefresh()
                            }
                        }
                    },
                    onAlbumClick = remember(vm, appState) {
                        { album -> vm.openAlbumInContext(album, if (appState.value.browseCategory == BrowseCategory.Albums) appState.value.albums else appState.value.browseAlbums) }
                    },
                    onContributorClick = remember(vm) { OpenContributor1(vm) }
                )
            } else if (destination.value == AppDestination.Search) {
                // onSearch is bound to loadMoreSearchResults, the same call the
                // LoadMoreSearchResults wrapper makes. Opened albums use the album results as
                // their context.
                SearchScreen(
                    query = appState.value.searchQuery,
                    results = appState.value.searchResults,
                    loading = appState.value.searchLoading,
                    onQueryChange = remember(vm) { vm::updateSearchQuery },
                    onSearch = remember(vm) { vm::loadMoreSearchResults },
                    onAlbumClick = remember(vm, appState) { { album -> vm.openAlbumInContext(album, appState.value.searchResults.albums) } },
                    onPlayTrack = remember(player, context, permissionLauncher) {
                        { tracks, index ->
                            ensureNotificationPermission(context, permissionLauncher)
                            // Unlike album playback, no playbackAlbumContext is passed here, only
                            // the list and index the screen supplies.
                            player.play(tracks, index)
                        }
                    },
                    onToggleAlbumFavorite = remember(vm) { vm::toggleAlbumFavourite },
                    onContributorClick = remember(vm) { OpenContributor2(vm) }
                )
            } else if (destination.value == AppDestination.Library) {
                // Albums are opened by id through openSavedAlbum, and the favourite action here
                // calls removeSavedAlbum, not a toggle. Adding a recent track to a playlist stores
                // savedTrack(track) in playlistTrack.
                LibraryScreen(
                    state = libraryState.value,
                    onOpenAlbum = remember(vm) { { album -> vm.openSavedAlbum(album.id) } },
                    onToggleAlbumFavourite = remember(vm) { vm::removeSavedAlbum },
                    onPlayPlaylistTracks = remember(player, vm, context, permissionLauncher) {
                        { playlist, index ->
                            ensureNotificationPermission(context, permissionLauncher)
                            // The request is reserved at tap time, before playSavedTracks runs.
                            // Whenever the callback runs, play carries the sequence reserved for
                            // this tap.
                            val requestSequence = player.reservePlaybackRequest()
                            // play uses the tracks and start index the callback receives, not the
                            // ones passed in here.
                            vm.playSavedTracks(playlist.tracks, index, playlist.id) { tracks, startIndex ->
                                player.play(tracks, startIndex, request = requestSequence)
                            }
                        }
                    },
                    onPlaySavedTracks = remember(player, vm, context, permissionLauncher) {
                        { tracks, index ->
                            ensureNotificationPermission(context, permissionLauncher)
                            // Same order as playlist playback: reserve first, then hand the
                            // sequence to play in the callback.
                            val requestSequence = player.reservePlaybackRequest()
                            // null goes where playlist playback passes the playlist id.
                            vm.playSavedTracks(tracks, index, null) { queue, startIndex ->
                                player.play(queue, startIndex, request = requestSequence)
                            }
                        }
                    },
                    onAddRecentTrackToPlaylist = remember { { track -> playlistTrack.value = savedTrack(track) } },
                    onCreatePlaylist = remember(vm) { { name -> vm.createPlaylist(name) } },
                    onRenamePlaylist = remember(vm) { vm::renamePlaylist },
                    onDeletePlaylist = remember(vm) { vm::deletePlaylist },
                    onRemoveTrackFromPlaylist = remember(vm) { RemoveTrackFromPlaylistRef(vm) },
                    onMovePlaylistTrack = remember(vm) { MovePlaylistTrackRef(vm) },
                    onToggleTrackFavourite = remember(vm) { TrackFavouriteToggle(vm) }
                )
            } else {
                // Any destination not matched above falls back to help. Its introduction action
                // only sets showIntroduction; its content comes from helpContent, built with the
                // same appState, showSignIn and view model.
                HelpScreen(
                    onShowIntroduction = remember(showIntroduction) { { showIntroduction.value = true } },
                    content = helpContent(appState, showSignIn, vm)
                )
            }
        }
    }
}
