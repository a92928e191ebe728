/*
 * Wraps the Pristine catalogue's Retrofit API to sign in, keep the session in SessionStore, and
 * serve paged listings, detail lookups, searches and listen data. Sign-in uses a one-off client
 * with no key, and a successful answer is saved to the store. Every later call reads the server
 * and key back from that store, so the store must hold a session first or an
 * IllegalArgumentException is thrown. Each catalogue call checks its paging arguments, fetches
 * JSON through a cached authenticated client, and turns it into models with a CatalogueJsonMapper
 * built from the stored server. List results are then wrapped in a CataloguePage.
 */
package com.lorratix.streaming.data

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class PristineRepository(private val store: SessionStore) {
    private val gson = Gson()
    /**
     * Only clients built with recoverAuthenticatedSession get this refresher; the sign-in client
     * is built without one.
     */
    private val sessionRefresher = PristineSessionRefresher(store)
    /**
     * Together with cachedApiSource, remembers which stored server URL the cached client was built
     * for; authenticatedApi updates both under its lock.
     */
    private var cachedAuthenticatedApi: PristineApi? = null
    private var cachedApiSource: String? = null

    /**
     * Builds a fresh OkHttp client and Retrofit instance on every call, so callers other than
     * sign-in go through authenticatedApi's cache.
     */
    private fun api(
        server: String,
        token: String? = null,
        recoverAuthenticatedSession: Boolean = false,
    ): PristineApi {
        // toHttpUrl throws IllegalArgumentException if the normalized server is not a well-formed
        // http or https URL.
        val baseUrl = SessionStore.normalizeServer(server).toHttpUrl()
        // In recovery mode the key is read from the store on every request, so a renewed key is
        // used without rebuilding the client; otherwise the fixed token is used, which is null
        // during sign-in.
        val tokenProvider = { if (recoverAuthenticatedSession) store.token else token }
        val client = catalogueHttpClient(
            origin = baseUrl,
            apiKey = tokenProvider,
            recovery = sessionRefresher.takeIf { recoverAuthenticatedSession },
        )
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(PristineApi::class.java)
    }

    suspend fun loginWithShopify(
        server: String,
        identifier: String,
        secret: String,
    ) {
        // Rejects the server before any network call is made.
        if (!SessionStore.validateServer(server)) {
            throw IllegalArgumentException("Enter a valid HTTPS server URL")
        }
        // asJsonObject throws IllegalStateException if the server answers with something other
        // than a JSON object.
        val json = api(server).authenticate(LoginRequest(identifier, secret, "shopify")).asJsonObject
        // Only an explicit true counts as success; a missing or false "success" takes the error
        // branch.
        if (json["success"]?.asBoolean == true) {
            // A missing key becomes "" so that the blank check below rejects it as well.
            val token = json["api_key"]?.asString.orEmpty()
            if (token.isBlank()) throw IllegalArgumentException("The server returned an empty API key")
            val account = json.getAsJsonObject("account")
            // Saves the server string as the caller typed it; authenticatedApi later normalizes it
            // when it builds the client.
            store.save(
                serverUrl = server,
                token = token,
                userName = account?.get("name")?.asString ?: account?.get("display_name")?.asString,
                accountSubject = account?.let(::accountSubject),
            )
        } else {
            throw IllegalArgumentException(
                json["error"]?.asString ?: "Pristine sign-in failed",
            )
        }
    }

    /**
     * Returns only the first page, with at most 100 albums.
     */
    suspend fun albums(): List<Album> = albumsPage().items

    suspend fun albumsPage(
        page: Int = 1,
        limit: Int = 100,
        filter: CatalogueFilter = CatalogueFilter(),
    ): CataloguePage<Album> {
        // Checks the paging arguments before any request, so bad values fail without network
        // traffic.
        validatePage(page, limit)
        val json = authenticatedApi().albums(
            limit = limit,
            page = page,
            artistId = filter.artistId,
            composerId = filter.composerId,
            ensembleId = filter.ensembleId,
        )
        val mapper = authenticatedMapper()
        // The "albums" key selects the array used for the total and the raw item count.
        return mapper.page(json, "albums", mapper.albums(json), page, limit)
    }

    suspend fun newAlbumsPage(page: Int = 1, limit: Int = 100): CataloguePage<Album> {
        validatePage(page, limit)
        val json = authenticatedApi().newAlbums(limit = limit, page = page)
        val mapper = authenticatedMapper()
        return mapper.page(json, "albums", mapper.albums(json), page, limit)
    }

    /**
     * No paging here; a null result from the mapper is turned into an exception rather than
     * returned.
     */
    suspend fun album(id: String): Album {
        val json = authenticatedApi().album(id)
        return authenticatedMapper().albumDetail(json)
            ?: throw IllegalArgumentException(
                "The album is unavailable or is not part of the main catalogue",
            )
    }

    suspend fun tracksPage(
        page: Int = 1,
        limit: Int = 100,
        filter: CatalogueFilter = CatalogueFilter(),
    ): CataloguePage<Track> {
        validatePage(page, limit)
        val json = authenticatedApi().tracks(
            limit = limit,
            page = page,
            artistId = filter.artistId,
            composerId = filter.composerId,
            ensembleId = filter.ensembleId,
            include = listOf("album"),
        )
        val mapper = authenticatedMapper()
        return mapper.page(json, "tracks", mapper.tracks(json), page, limit)
    }

    suspend fun track(id: String): Track {
        val json = authenticatedApi().track(id)
        return authenticatedMapper().trackDetail(json)
            ?: throw IllegalArgumentException(
                "The track is unavailable or is not part of the main catalogue",
            )
    }

    /**
     * Listen for one track, sent with the session's API key (renewed once on a 401). The object
     * carries "flac"/"mp3" source URLs (possibly relative to the server) or Listen's error fields;
     * a non-2xx answer throws retrofit2.HttpException, and no session throws IllegalArgumentException.
     */
    suspend fun listen(trackId: String): JsonObject = authenticatedApi().listen(trackId).asJsonObject

    /**
     * The lambda captures limit and page, and contributorPage runs it only after validatePage
     * succeeds.
     */
    suspend fun composersPage(
        page: Int = 1,
        limit: Int = 100,
    ): CataloguePage<CatalogueContributor> = contributorPage(page, limit, "composers", ContributorKind.Composer) {
        authenticatedApi().composers(limit = limit, page = page)
    }

    suspend fun artistsPage(
        page: Int = 1,
        limit: Int = 100,
    ): CataloguePage<CatalogueContributor> = contributorPage(page, limit, "artists", ContributorKind.Artist) {
        authenticatedApi().artists(limit = limit, page = page)
    }

    suspend fun ensemblesPage(
        page: Int = 1,
        limit: Int = 100,
    ): CataloguePage<CatalogueContributor> = contributorPage(page, limit, "ensembles", ContributorKind.Ensemble) {
        authenticatedApi().ensembles(limit = limit, page = page)
    }

    suspend fun composer(id: String): CatalogueContributor =
        contributorDetail("composer", ContributorKind.Composer) { authenticatedApi().composer(id) }

    suspend fun artist(id: String): CatalogueContributor =
        contributorDetail("artist", ContributorKind.Artist) { authenticatedApi().artist(id) }

    suspend fun ensemble(id: String): CatalogueContributor =
        contributorDetail("ensemble", ContributorKind.Ensemble) { authenticatedApi().ensemble(id) }

    suspend fun search(
        term: String,
        limit: Int = 10,
        page: Int = 1,
        category: SearchCategory? = null,
    ): CatalogueSearchResults {
        val query = term.trim()
        // A blank term returns empty results at once, skipping both the network and paging checks,
        // so page 0 with a blank term does not throw.
        if (query.isEmpty()) return CatalogueSearchResults(term = "")
        validatePage(page, limit)
        val json = authenticatedApi().search(
            term = query,
            limit = limit,
            page = page,
            type = category?.apiValue,
        )
        return authenticatedMapper().search(json, query)
    }

    suspend fun searchAlbums(
        term: String,
        page: Int = 1,
        limit: Int = 100,
    ): CataloguePage<Album> {
        val query = term.trim()
        // The empty page echoes page and limit back as given, even if validatePage would reject
        // them.
        if (query.isEmpty()) return CataloguePage(emptyList(), page, limit, hasMore = false)
        validatePage(page, limit)
        val json = authenticatedApi().search(
            term = query,
            limit = limit,
            page = page,
            type = SearchCategory.Albums.apiValue,
        )
        val mapper = authenticatedMapper()
        return mapper.page(json, "albums", mapper.search(json, query).albums, page, limit)
    }

    suspend fun searchTracks(
        term: String,
        page: Int = 1,
        limit: Int = 100,
    ): CataloguePage<Track> {
        val query = term.trim()
        if (query.isEmpty()) return CataloguePage(emptyList(), page, limit, hasMore = false)
        validatePage(page, limit)
        val json = authenticatedApi().search(
            term = query,
            limit = limit,
            page = page,
            type = SearchCategory.Tracks.apiValue,
        )
        val mapper = authenticatedMapper()
        return mapper.page(json, "tracks", mapper.search(json, query).tracks, page, limit)
    }

    suspend fun searchContributors(
        term: String,
        category: SearchCategory,
        page: Int = 1,
        limit: Int = 100,
    ): CataloguePage<CatalogueContributor> {
        // The category check comes before the trim, so an unsupported category throws even when
        // the term is blank.
        if (category !in setOf(SearchCategory.Composers, SearchCategory.Artists, SearchCategory.Ensembles)) {
            throw IllegalArgumentException("Contributor search supports composers, artists, and ensembles")
        }
        val query = term.trim()
        if (query.isEmpty()) return CataloguePage(emptyList(), page, limit, hasMore = false)
        validatePage(page, limit)
        val json = authenticatedApi().search(query, limit, page, category.apiValue)
        val mapper = authenticatedMapper()
        val results = mapper.search(json, query)
        // The else branch only satisfies exhaustiveness; the check above already rules out other
        // categories.
        val items = when (category) {
            SearchCategory.Composers -> results.composers
            SearchCategory.Artists -> results.artists
            SearchCategory.Ensembles -> results.ensembles
            else -> emptyList()
        }
        // The category's API value doubles as the JSON key holding that contributor list.
        return mapper.page(json, category.apiValue, items, page, limit)
    }

    private suspend fun contributorPage(
        page: Int,
        limit: Int,
        key: String,
        kind: ContributorKind,
        request: suspend () -> JsonElement,
    ): CataloguePage<CatalogueContributor> {
        validatePage(page, limit)
        val json = request()
        val mapper = authenticatedMapper()
        return mapper.page(json, key, mapper.contributors(json, key, kind), page, limit)
    }

    private suspend fun contributorDetail(
        key: String,
        kind: ContributorKind,
        request: suspend () -> JsonElement,
    ): CatalogueContributor {
        val json = request()
        // The message names the kind, for example "The composer could not be found".
        return authenticatedMapper().contributorDetail(json, key, kind)
            ?: throw IllegalArgumentException("The $key could not be found")
    }

    /**
     * Total, hasMore and rawCount are read from the raw JSON under key rather than from items, so
     * they describe the server's list, not the mapped one.
     */
    private fun <T> CatalogueJsonMapper.page(
        json: JsonElement,
        key: String,
        items: List<T>,
        page: Int,
        limit: Int,
    ): CataloguePage<T> = CataloguePage(
        items = items,
        page = page,
        limit = limit,
        total = total(json, key),
        hasMore = hasMore(json, page, limit, rawItemCount(json, key)),
        rawCount = rawItemCount(json, key),
    )

    /**
     * Example: page 1 with limit 100 passes, page 0 throws, and limit 0 or 101 throws.
     */
    private fun validatePage(page: Int, limit: Int) {
        if (page < 1) throw IllegalArgumentException("Page must be at least 1")
        if (limit !in 1..100) throw IllegalArgumentException("Limit must be between 1 and 100")
    }

    // Reuses the authenticated client until the stored server changes.
    @Synchronized
    private fun authenticatedApi(): PristineApi {
        // The server and key are checked on every call, so a cleared session fails even when a
        // client is still cached.
        val source = store.serverUrl
            ?: throw IllegalArgumentException("No Pristine server session")
        if (store.token == null) {
            throw IllegalArgumentException("No Pristine API key")
        }
        // Example: a client built for server A is reused until the store holds server B, and then
        // it is rebuilt. A new key alone does not trigger a rebuild, because tokenProvider reads
        // the store on each request.
        if (cachedApiSource != source || cachedAuthenticatedApi == null) {
            cachedAuthenticatedApi = api(source, recoverAuthenticatedSession = true)
            cachedApiSource = source
        }
        return requireNotNull(cachedAuthenticatedApi)
    }

    /**
     * A new mapper is created for each call from the stored server, and it throws the same error
     * as authenticatedApi when there is no session.
     */
    private fun authenticatedMapper(): CatalogueJsonMapper = CatalogueJsonMapper(
        store.serverUrl
            ?: throw IllegalArgumentException("No Pristine server session"),
    )

    private companion object {
        const val API_KEY_HEADER = "X-Pristine-Player-API-Key"
    }
}
