/*
 * Holds the app's whole UI state in one StateFlow and drives sign-in, catalogue loading, browsing,
 * search, album and contributor views, saved playback and library edits. Most public methods
 * launch a coroutine in viewModelScope wrapped in runLoading, which counts running operations and
 * sends failures to handleRequestFailure. Catalogue data comes from a saved snapshot refreshed by
 * a background worker, and refreshSavedCatalogue copies it into state whenever the snapshot store
 * announces a change. Each long-running view keeps a Job and a generation counter, so a newer
 * request, a close, logout or an expired session cancels old work and lets result handlers drop
 * stale results.
 */
package com.lorratix.streaming

import android.app.Application
import android.webkit.CookieManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import com.lorratix.streaming.auth.ModernWebAuthBootstrap
import com.lorratix.streaming.data.Album
import com.lorratix.streaming.data.CATALOGUE_API_KEY
import com.lorratix.streaming.data.CatalogueContributor
import com.lorratix.streaming.data.CatalogueRefreshWorker
import com.lorratix.streaming.data.CatalogueRequestFailureKind
import com.lorratix.streaming.data.CatalogueRequestFailurePolicy
import com.lorratix.streaming.data.CatalogueSearchResults
import com.lorratix.streaming.data.CatalogueSnapshot
import com.lorratix.streaming.data.CatalogueSnapshotStore
import com.lorratix.streaming.data.ContributorIndexCache
import com.lorratix.streaming.data.ContributorIndexPager
import com.lorratix.streaming.data.ContributorKind
import com.lorratix.streaming.data.PristineRepository
import com.lorratix.streaming.data.SessionStore
import com.lorratix.streaming.data.Track
import com.lorratix.streaming.i18n.tr
import com.lorratix.streaming.library.LibraryRepository
import com.lorratix.streaming.library.LibraryTrack
import com.lorratix.streaming.library.LocalPlaylist
import com.lorratix.streaming.library.toLibraryAlbum
import com.lorratix.streaming.library.toLibraryTrack
import com.lorratix.streaming.ui.BrowseCategory
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import retrofit2.HttpException

class MainViewModel(application: Application) : AndroidViewModel(application) {
    val store = SessionStore(application)
    val repository = PristineRepository(store)
    private val modernWebAuth = ModernWebAuthBootstrap(store)
    val library = LibraryRepository(application)
    val libraryState = library.state

    /**
     * Starts with sign-in required when either the session store flags it or the snapshot store's
     * last status is AUTH_REQUIRED, so a rejection already recorded there shows on start.
     */
    internal val _state = MutableStateFlow(
        AppState(
            loggedIn = store.isLoggedIn,
            signInRequired = store.signInRequired ||
                CatalogueSnapshotStore(application).getStatus() == "AUTH_REQUIRED"
        )
    )
    val state = _state.asStateFlow()

    /**
     * One job per kind of work; starting a new one of a kind cancels the previous, and logout
     * cancels them all.
     */
    private var loginJob: Job? = null
    private var initialContentJob: Job? = null
    private var browseJob: Job? = null
    private var albumJob: Job? = null
    private var collectionJob: Job? = null
    private var searchJob: Job? = null
    private var savedPlaybackJob: Job? = null
    /**
     * Counts runLoading calls still running; state.loading is true while it is above zero.
     */
    private var loadingOperations = 0
    /**
     * Generation counters are read when work starts and incremented to invalidate it; finished
     * work applies its result only if the counter still holds the value it started with, as
     * openContributorAlbums checks.
     */
    internal var searchGeneration = 0
    private var browseGeneration = 0
    internal var albumGeneration = 0
    internal var collectionGeneration = 0
    /**
     * Contributor lists per kind, used for browsing when no snapshot is available; they belong to
     * contributorIndexSource and are cleared when the server changes and on logout.
     */
    private val contributorIndexes = mutableMapOf<ContributorKind, List<CatalogueContributor>>()
    private val contributorIndexCache = ContributorIndexCache(application)
    private val contributorIndexPager = ContributorIndexPager(BROWSE_PAGE_SIZE, MAX_CONTRIBUTOR_PAGES)
    private val refreshedContributorIndexes = mutableSetOf<ContributorKind>()
    /**
     * Starts as the stored server URL, so logging in again to the same server keeps the indexes
     * already loaded.
     */
    private var contributorIndexSource: String? = store.serverUrl
    /**
     * Last snapshot read by refreshSavedCatalogue; null before the first read or when the current
     * server has none.
     */
    private var snapshot: CatalogueSnapshot? = null
    private val snapshotStore = CatalogueSnapshotStore(application)
    /**
     * Search paging cursor, reset to page 1 with more pages assumed whenever the query changes and
     * on logout.
     */
    internal var searchNextPage = 1
    internal var searchHasMore = true
    /**
     * One paging cursor per browse category, all reset on logout.
     */
    private val browsePaging = BrowseCategory.entries.associateWith { PageCursor() }.toMutableMap()

    init {
        // Every change announced by the snapshot store is handled by SavedCatalogueCollector for
        // as long as this view model lives.
        viewModelScope.launch {
            CatalogueSnapshotStore.changes.collect(SavedCatalogueCollector(this@MainViewModel))
        }
        CatalogueRefreshWorker.schedule(application)
        // A stored session loads saved content at once; otherwise loading waits for a login.
        if (store.isLoggedIn) loadInitialContent()
    }

    fun loginWithShopify(server: String, identifier: String, secret: String): Job {
        // A new login attempt cancels any one still running.
        loginJob?.cancel()
        return viewModelScope.launch {
            runLoading {
                repository.loginWithShopify(server, identifier, secret)
                // Switching server drops contributor indexes built for the previous one; the same
                // server keeps them. Contributor indexes need the stored server URL, so login must
                // run first.
                prepareContributorIndexesForSource(requireNotNull(store.serverUrl))
                // Resets navigation and search and marks the catalogue QUEUED before the snapshot
                // is read again.
                _state.value = _state.value.afterSuccessfulAuthentication()
                refreshAfterAuthentication()
                showMessage(tr("Account added"))
            }
        }.also { loginJob = it }
    }

    /**
     * The web session cookie is exchanged for the native API key, which is stored for the
     * streaming origin.
     */
    fun loginFromWebSession(cookieHeader: String): Job {
        loginJob?.cancel()
        return viewModelScope.launch {
            runLoading {
                modernWebAuth.login(cookieHeader)
                // Same steps as the other login once the key is stored; if login left no server
                // URL, requireNotNull throws and runLoading reports it.
                prepareContributorIndexesForSource(requireNotNull(store.serverUrl))
                _state.value = _state.value.afterSuccessfulAuthentication()
                refreshAfterAuthentication()
                showMessage(tr("Account added"))
            }
        }.also { loginJob = it }
    }

    fun loadInitialContent(): Job {
        initialContentJob?.cancel()
        return viewModelScope.launch {
            runLoading {
                refreshInitialContent()
            }
        }.also { initialContentJob = it }
    }

    /**
     * Copies the saved snapshot into state, then queues a worker refresh when there is no snapshot
     * or it completed more than six hours ago (6 × 60 × 60 × 1000 = 21,600,000 ms); one completed
     * seven hours ago gives 25,200,000 ms and is refreshed.
     */
    private suspend fun refreshInitialContent() {
        refreshSavedCatalogue()
        if (snapshot == null ||
            System.currentTimeMillis() - (snapshot?.completedAt ?: 0L) > 6L * 60L * 60L * 1_000L
        ) {
            requestCatalogueRefresh()
        }
    }

    /**
     * Marks the status QUEUED before reading, so state shows a refresh in progress, then enqueues
     * the worker with its second argument set to true.
     */
    private suspend fun refreshAfterAuthentication() {
        snapshotStore.setStatus("QUEUED")
        refreshSavedCatalogue()
        CatalogueRefreshWorker.enqueue(getApplication(), true)
    }

    /**
     * Called on start, after login and for each snapshot change; reads the snapshot on the IO
     * dispatcher and rebuilds the catalogue part of state from it.
     */
    internal suspend fun refreshSavedCatalogue() {
        val source = store.serverUrl
        val saved = withContext(Dispatchers.IO) { snapshotStore.read(source) }
        // The server may have changed during the read, and a snapshot for the old server must not
        // reach state.
        if (source != store.serverUrl) return
        // Without a snapshot, fall back to cached contributor indexes for this server.
        if (saved == null && source != null) {
            ContributorKind.entries.forEach { kind ->
                if (kind !in contributorIndexes) {
                    contributorIndexCache.read(source, kind)?.let { contributorIndexes[kind] = it }
                }
            }
        }
        // Stored even when null; selectBrowseCategory then falls back to the album lists in state
        // and the in-memory indexes.
        snapshot = saved
        val status = snapshotStore.getStatus()
        val category = _state.value.browseCategory
        // Sign-in stays required once set until the status reaches SUCCESS: with signInRequired
        // true and status RUNNING it stays true, with SUCCESS it clears unless the session store
        // still flags it. The error is cleared only for AUTH_REQUIRED, and catalogueRefreshing is
        // true for RUNNING or QUEUED.
        _state.value = _state.value.copy(
            loggedIn = store.isLoggedIn,
            signInRequired = store.signInRequired || status == "AUTH_REQUIRED" ||
                (_state.value.signInRequired && status != "SUCCESS"),
            albums = saved?.albums ?: _state.value.albums,
            newAlbums = saved?.newAlbums ?: _state.value.newAlbums,
            browseAlbums = when (category) {
                BrowseCategory.Albums -> saved?.albums.orEmpty()
                BrowseCategory.New -> saved?.newAlbums.orEmpty()
                else -> emptyList()
            },
            contributors = category.contributorKindOrNull()?.let { kind ->
                saved?.contributors(kind) ?: contributorIndexes[kind]
            }.orEmpty(),
            error = if (status != "AUTH_REQUIRED") _state.value.error else null,
            catalogueRefreshing = status == "RUNNING" || status == "QUEUED",
            catalogueStatus = status,
            catalogueCompletedAt = saved?.completedAt ?: 0L,
            catalogueCounts = saved?.let {
                // Counts in the order albums, composers, artists, ensembles; empty without a
                // snapshot.
                listOf(it.albums.size, it.composers.size, it.artists.size, it.ensembles.size)
            }.orEmpty(),
        )
    }

    /**
     * Queues a background refresh only for a session that is logged in and not awaiting sign-in;
     * QUEUED is written first so the next status read sees the pending refresh.
     */
    fun requestCatalogueRefresh() {
        if (store.isLoggedIn && !store.signInRequired) {
            snapshotStore.setStatus("QUEUED")
            CatalogueRefreshWorker.enqueue(getApplication())
        }
    }

    /**
     * Albums are loaded by the worker, so this only requests a refresh.
     */
    fun loadAlbums() {
        requestCatalogueRefresh()
    }

    /**
     * Switches the browse list without network work: album categories come from the snapshot, or
     * the album lists already in state when there is none; contributor categories come from the
     * snapshot, else the in-memory index, else an empty list.
     */
    fun selectBrowseCategory(category: BrowseCategory) {
        _state.value = _state.value.copy(
            browseCategory = category,
            browseAlbums = when (category) {
                BrowseCategory.Albums -> snapshot?.albums ?: _state.value.albums
                BrowseCategory.New -> snapshot?.newAlbums ?: _state.value.newAlbums
                else -> emptyList()
            },
            contributors = category.contributorKindOrNull()?.let { kind ->
                snapshot?.contributors(kind) ?: contributorIndexes[kind]
            }.orEmpty(),
        )
    }

    /**
     * Clears the indexes only when the server differs; with the same source they survive a
     * re-login.
     */
    private fun prepareContributorIndexesForSource(source: String?) {
        if (contributorIndexSource == source) return
        contributorIndexSource = source
        contributorIndexes.clear()
        refreshedContributorIndexes.clear()
    }

    /**
     * These overloads only choose the context list that openAlbum passes along with the album.
     */
    fun openAlbum(album: Album): Job = openAlbum(album.id)
    fun openAlbumInContext(album: Album, albums: List<Album>): Job =
        openAlbum(album.id, contextIds = albums.map { it.id })
    fun openSavedAlbum(id: String): Job = openAlbum(id, saved = true)
    fun dismissMissingSavedAlbum() {
        _state.value = _state.value.copy(missingSavedAlbumId = null)
    }
    fun removeSavedAlbum(id: String) {
        library.removeAlbum(id)
        dismissMissingSavedAlbum()
    }
    fun dismissMissingSavedTrack() {
        _state.value = _state.value.copy(missingSavedTrack = null)
    }
    /**
     * The missing track is removed from where it was played: its playlist when it has one,
     * otherwise from favourites.
     */
    fun removeMissingSavedTrack() {
        _state.value.missingSavedTrack?.let { missing ->
            if (missing.playlistId != null) {
                library.removeTrackFromPlaylist(missing.playlistId, missing.track.id)
            } else {
                library.setTrackFavorite(missing.track, false)
            }
        }
        dismissMissingSavedTrack()
    }
    fun playSavedTracks(
        tracks: List<LibraryTrack>,
        index: Int,
        playlistId: String?,
        onReady: (List<Track>, Int) -> Unit,
    ) {
        savedPlaybackJob?.cancel()
        // An index outside the list does nothing.
        val selected = tracks.getOrNull(index) ?: return
        // Tracks with this id prefix are treated as missing at once, without a catalogue request.
        if (selected.id.startsWith("local-unresolved:")) {
            _state.value = _state.value.copy(
                missingSavedTrack = MissingSavedTrack(selected, playlistId),
            )
            return
        }
        savedPlaybackJob = viewModelScope.launch {
            runLoading {
                playSavedTracks(selected, playlistId, tracks, index, onReady)
            }
        }
    }

    /**
     * Cancels any saved playback start and earlier album load, takes a new album generation, and
     * picks the context ids: the given list, the favourite album ids when opened from saved
     * albums, or just this album.
     */
    fun openAlbum(
        id: String,
        saved: Boolean = false,
        contextIds: List<String>? = null,
    ): Job {
        savedPlaybackJob?.cancel()
        albumJob?.cancel()
        val generation = ++albumGeneration
        val contextAlbums = contextIds ?: if (saved) {
            library.state.value.favoriteAlbums.map { it.id }
        } else {
            listOf(id)
        }
        return viewModelScope.launch {
            runLoading {
                // An empty context, such as no favourites, falls back to the album itself.
                openAlbum(id, saved, generation, contextAlbums.ifEmpty { listOf(id) })
            }
        }.also { albumJob = it }
    }

    fun closeAlbum() {
        // Incrementing albumGeneration makes any load still in flight stale by the generation it
        // captured.
        albumGeneration++
        albumJob?.cancel()
        albumJob = null
        _state.value = _state.value.copy(selectedAlbum = null)
    }

    /**
     * Clears the old albums and shows the new title at once, then loads every album of the
     * contributor; the generation lets openContributorAlbums drop the result if another collection
     * was opened or this one closed.
     */
    fun openContributor(contributor: CatalogueContributor): Job {
        collectionJob?.cancel()
        val generation = ++collectionGeneration
        return viewModelScope.launch {
            runLoading {
                _state.value = _state.value.copy(
                    collectionAlbums = emptyList(),
                    collectionTitle = contributor.displayName,
                )
                openContributorAlbums(contributor, generation)
            }
        }.also { collectionJob = it }
    }

    fun closeCollection() {
        collectionGeneration++
        collectionJob?.cancel()
        collectionJob = null
        _state.value = _state.value.copy(collectionTitle = null, collectionAlbums = emptyList())
    }

    /**
     * An unchanged query does nothing. A changed one invalidates the running page load, resets
     * paging and clears results; a blank query stops there, a non-blank one starts a debounced
     * first page. For example, " abc " is stored as typed but the results are seeded with term
     * "abc".
     */
    fun updateSearchQuery(query: String) {
        if (query == _state.value.searchQuery) return
        searchGeneration++
        searchJob?.cancel()
        searchJob = null
        searchNextPage = 1
        searchHasMore = true
        _state.value = _state.value.copy(
            searchQuery = query,
            searchResults = CatalogueSearchResults(query.trim()),
            searchLoading = query.isNotBlank(),
        )
        if (query.isBlank()) {
            _state.value = _state.value.copy(
                searchResults = CatalogueSearchResults(""),
                searchLoading = false,
            )
        } else {
            loadNextSearchPage(query, debounce = true)
        }
    }

    fun loadMoreSearchResults() {
        val query = _state.value.searchQuery
        if (query.isNotBlank()) loadNextSearchPage(query)
    }

    /**
     * Starts at most one page load at a time: a call while one is active, after the last page or
     * with a blank query is ignored. Page and generation are read now and passed to the load, so
     * it can be matched against later query changes.
     */
    private fun loadNextSearchPage(query: String, debounce: Boolean = false) {
        if (searchJob?.isActive == true) return
        if (!searchHasMore || query.isBlank()) return
        val generation = searchGeneration
        val page = searchNextPage
        searchJob = viewModelScope.launch {
            loadNextSearchPage(query, page, generation, debounce)
        }
    }

    fun toggleAlbumFavourite(album: Album) {
        // Only IOException from the library becomes a message; any other exception reaches the
        // caller.
        try {
            val saved = library.toggleAlbumFavorite(album.toLibraryAlbum())
            showMessage(
                if (saved) tr("Added to favourites") else tr("Removed from favourites"),
            )
        } catch (_: IOException) {
            showMessage(tr("Could not save Library changes. Please try again."))
        }
    }

    fun toggleTrackFavourite(track: Track, albumId: String?) {
        try {
            val saved = library.toggleTrackFavorite(track.toLibraryTrack(albumId))
            showMessage(
                if (saved) tr("Track added to favourites") else tr("Track removed from favourites"),
            )
        } catch (_: IOException) {
            showMessage(tr("Could not save Library changes. Please try again."))
        }
    }

    fun toggleTrackFavourite(track: LibraryTrack) {
        try {
            val saved = library.toggleTrackFavorite(track)
            showMessage(
                if (saved) tr("Track added to favourites") else tr("Track removed from favourites"),
            )
        } catch (_: IOException) {
            showMessage(tr("Could not save Library changes. Please try again."))
        }
    }

    fun createPlaylist(name: String): LocalPlaylist =
        library.createPlaylist(name)

    /**
     * The library returns false when the track is already in the playlist.
     */
    fun addTrackToPlaylist(playlistId: String, track: Track, albumId: String?) {
        val added = library.addTrackToPlaylist(
            playlistId,
            track.toLibraryTrack(albumId),
        )
        showMessage(if (added) tr("Added to playlist") else tr("Already in playlist"))
    }

    fun createPlaylistWithTrack(name: String, track: Track, albumId: String?): LocalPlaylist {
        // The playlist is created first because adding needs its id.
        val playlist = library.createPlaylist(name)
        library.addTrackToPlaylist(playlist.id, track.toLibraryTrack(albumId))
        showMessage(tr("Playlist created"))
        return playlist
    }

    /**
     * The library reports how many tracks were added; 0 means every track was already there.
     */
    fun addAlbumToPlaylist(playlistId: String, album: Album) {
        val added = library.addTracksToPlaylist(
            playlistId,
            album.tracks.map { it.toLibraryTrack(album.id) },
        )
        showMessage(
            when (added) {
                0 -> tr("Album is already in that playlist")
                1 -> tr("%1\$s tracks added to playlist", 1)
                else -> tr("%1\$s tracks added to playlist", added)
            },
        )
    }

    fun createPlaylistWithAlbum(name: String, album: Album): LocalPlaylist {
        val playlist = library.createPlaylist(name)
        library.addTracksToPlaylist(
            playlist.id,
            album.tracks.map { it.toLibraryTrack(album.id) },
        )
        // The message counts all album tracks, not how many were added.
        showMessage(tr("Playlist created with %1\$s tracks", album.tracks.size))
        return playlist
    }

    fun deletePlaylist(id: String) {
        library.deletePlaylist(id)
        showMessage(tr("Playlist deleted"))
    }
    fun renamePlaylist(id: String, name: String) {
        // Only a successful rename shows a message.
        if (library.renamePlaylist(id, name)) showMessage(tr("Playlist renamed"))
    }
    fun removeTrackFromPlaylist(playlistId: String, trackId: String) {
        library.removeTrackFromPlaylist(playlistId, trackId)
    }
    fun movePlaylistTrack(playlistId: String, fromIndex: Int, toIndex: Int) {
        library.moveTrack(playlistId, fromIndex, toIndex)
    }

    fun dismissError() { _state.value = _state.value.copy(error = null) }
    fun dismissMessage() { _state.value = _state.value.copy(message = null) }
    /**
     * Cancels all jobs, invalidates every generation and resets paging, loading and contributor
     * caches before clearing the session, so work still finishing sees stale generations;
     * AppState() is assigned last to wipe anything written meanwhile.
     */
    fun logout() {
        listOf(
            loginJob,
            initialContentJob,
            browseJob,
            albumJob,
            collectionJob,
            searchJob,
            savedPlaybackJob,
        ).forEach { it?.cancel() }
        searchGeneration++
        browseGeneration++
        albumGeneration++
        collectionGeneration++
        searchNextPage = 1
        searchHasMore = true
        loadingOperations = 0
        BrowseCategory.entries.forEach { browsePaging[it] = PageCursor() }
        contributorIndexes.clear()
        refreshedContributorIndexes.clear()
        contributorIndexSource = null
        contributorIndexCache.clear()
        // Stops the scheduled catalogue refresh and removes all cookies held by the WebView cookie
        // store.
        WorkManager.getInstance(getApplication())
            .cancelUniqueWork(CatalogueRefreshWorker.WORK_NAME)
        CookieManager.getInstance().removeAllCookies(null)
        store.clear()
        // Back to PENDING, so a new session starts without the old session's AUTH_REQUIRED or
        // RUNNING status.
        snapshotStore.setStatus("PENDING")
        _state.value = AppState()
    }

    private fun showMessage(value: String) {
        _state.value = _state.value.copy(message = value)
    }

    private suspend fun runLoading(block: suspend () -> Unit) {
        // Operations can overlap, so loading is a count rather than a flag.
        loadingOperations += 1
        _state.value = _state.value.copy(loading = true, error = null)
        try {
            block()
        } catch (error: Exception) {
            // Cancellation must propagate to end the coroutine and is never shown as an error.
            if (error is CancellationException) throw error
            handleRequestFailure(error)
        } finally {
            // Clamped at zero because logout and session expiry reset the count while operations
            // may still run: two running, a reset to 0, then both finishing would give -2, held at
            // 0 instead.
            loadingOperations = (loadingOperations - 1).coerceAtLeast(0)
            _state.value = _state.value.copy(loading = loadingOperations > 0)
        }
    }

    internal fun handleRequestFailure(error: Throwable) {
        val failure = CatalogueRequestFailurePolicy.classify(error)
        // Any failure other than an expired session becomes a visible error message.
        if (failure.kind != CatalogueRequestFailureKind.SESSION_EXPIRED) {
            _state.value = _state.value.copy(error = tr(failure.message))
            return
        }
        // Walks the cause chain, at most 12 deep, for the HTTP error, then reads the API key
        // header of the request that was rejected.
        val http = generateSequence(error) { it.cause }.take(12).filterIsInstance<HttpException>().firstOrNull()
        val rejectedKey = http?.response()?.raw()?.request?.header(CATALOGUE_API_KEY)
        // Without that header the session is marked as needing sign-in directly.
        if (rejectedKey != null) expireRejectedSession(rejectedKey)
        else _state.value = _state.value.copy(signInRequired = true, error = null)
    }

    private fun expireRejectedSession(rejectedKey: String) {
        // Only expire the session if the rejected key is still the current one.
        if (!store.markSignInRequiredIfCurrent(rejectedKey)) return
        // Already logged out: only flags sign-in and clears the loading indicators.
        if (!_state.value.loggedIn) {
            _state.value = _state.value.copy(
                signInRequired = true,
                loading = false,
                searchLoading = false,
                error = null,
            )
            return
        }
        // loginJob is left out of the list so a sign-in started meanwhile keeps running.
        listOf(initialContentJob, browseJob, albumJob, collectionJob, searchJob, savedPlaybackJob)
            .forEach { it?.cancel() }
        searchGeneration++
        browseGeneration++
        albumGeneration++
        collectionGeneration++
        loadingOperations = 0
        // Contributor indexes are refreshed again after re-authentication.
        refreshedContributorIndexes.clear()
        _state.value = _state.value.copy(
            signInRequired = true,
            loading = false,
            searchLoading = false,
            error = null,
        )
    }

    /**
     * BROWSE_PAGE_SIZE and MAX_CONTRIBUTOR_PAGES configure the contributor index pager.
     */
    internal companion object {
        const val BROWSE_PAGE_SIZE = 100
        const val MAX_COLLECTION_PAGES = 50
        const val MAX_CONTRIBUTOR_PAGES = 200
        const val SEARCH_PAGE_SIZE = 20
    }

    /**
     * Next page to fetch and whether more pages exist, for one browse category.
     */
    private data class PageCursor(var nextPage: Int = 1, var hasMore: Boolean = true)
}

/**
 * Resets navigation and search for the new session, increments authenticationRevision so each
 * sign-in gives a new value, and shows the catalogue as QUEUED.
 */
fun AppState.afterSuccessfulAuthentication(): AppState = copy(
    loggedIn = true,
    loading = false,
    authenticationRevision = authenticationRevision + 1,
    browseCategory = BrowseCategory.Albums,
    albums = albums,
    selectedAlbum = null,
    collectionTitle = null,
    collectionAlbums = emptyList(),
    searchQuery = "",
    searchResults = CatalogueSearchResults(term = ""),
    searchLoading = false,
    error = null,
    catalogueStatus = "QUEUED",
)

/**
 * Album categories have no contributor kind; every other category maps to exactly one.
 */
internal fun BrowseCategory.contributorKindOrNull(): ContributorKind? = when (this) {
    BrowseCategory.Albums,
    BrowseCategory.New -> null
    BrowseCategory.Composers -> ContributorKind.Composer
    BrowseCategory.Artists -> ContributorKind.Artist
    BrowseCategory.Ensembles -> ContributorKind.Ensemble
}

/**
 * Total entries across the five result lists.
 */
internal val CatalogueSearchResults.resultCount: Int
    get() = albums.size + tracks.size + composers.size + artists.size + ensembles.size

/**
 * Appends the other page's results to these, keeping the first entry for each id, and takes the
 * other's term; albums [a, b] merged with [b, c] give [a, b, c].
 */
internal fun CatalogueSearchResults.merge(other: CatalogueSearchResults): CatalogueSearchResults =
    CatalogueSearchResults(
        term = other.term,
        albums = (albums + other.albums).distinctBy { it.id },
        tracks = (tracks + other.tracks).distinctBy { it.id },
        composers = (composers + other.composers).distinctBy { it.id },
        artists = (artists + other.artists).distinctBy { it.id },
        ensembles = (ensembles + other.ensembles).distinctBy { it.id },
    )
