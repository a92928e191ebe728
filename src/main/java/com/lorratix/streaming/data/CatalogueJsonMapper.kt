/*
 * Maps catalogue responses into models through private album, track and contributor builders, each
 * of which drops an object that lacks its required strings. The public list and detail functions
 * take the array or object under a key and discard anything that does not map. total, hasMore and
 * rawItemCount read paging data from the same response. Every read goes through small typed
 * accessors that return null for a missing key or a value of the wrong JSON type, so a malformed
 * field becomes an absent one rather than an error.
 */
package com.lorratix.streaming.data

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Reads the catalogue API's snake_case JSON into the app's models. Lists sit under their plural key
 * ("albums", "tracks", "composers", "artists", "ensembles"), details under the singular one. Paged
 * answers carry "totals" per list key and "last_page". Items marked "available": false, or lacking
 * an id or title, are left out, so the raw count can exceed the mapped items. Relative artwork and
 * stream URLs resolve against [serverUrl].
 */
class CatalogueJsonMapper(serverUrl: String) {
    /**
     * toHttpUrl throws for a malformed server URL, so no mapper can be built from one.
     */
    private val base = serverUrl.toHttpUrl()

    fun albums(json: JsonElement): List<Album> = list(json, "albums").mapNotNull(::album)

    /** Null when the album is missing or unavailable. */
    fun albumDetail(json: JsonElement): Album? = json.obj()?.obj("album")?.let(::album)

    fun tracks(json: JsonElement): List<Track> = list(json, "tracks").mapNotNull { track(it, null) }

    fun trackDetail(json: JsonElement): Track? = json.obj()?.obj("track")?.let { track(it, null) }

    fun search(json: JsonElement, term: String): CatalogueSearchResults = CatalogueSearchResults(
        term = term,
        albums = albums(json),
        tracks = tracks(json),
        composers = contributors(json, "composers", ContributorKind.Composer),
        artists = contributors(json, "artists", ContributorKind.Artist),
        ensembles = contributors(json, "ensembles", ContributorKind.Ensemble),
    )

    fun contributors(json: JsonElement, key: String, kind: ContributorKind): List<CatalogueContributor> =
        list(json, key).mapNotNull { contributor(it, kind) }

    fun contributorDetail(json: JsonElement, key: String, kind: ContributorKind): CatalogueContributor? =
        json.obj()?.obj(key)?.let { contributor(it, kind) }

    fun total(json: JsonElement, key: String): Int? = json.obj()?.obj("totals")?.int(key)

    /** The server's last_page decides; without it, a full page means more may follow. */
    fun hasMore(json: JsonElement, page: Int, limit: Int, rawCount: Int): Boolean =
        json.obj()?.int("last_page")?.let { page < it } ?: (rawCount >= limit)

    /**
     * This count feeds hasMore's rawCount. It includes every array element, even non-objects and
     * unavailable items, so dropped items do not end paging early. For example, with last_page 3,
     * hasMore is true at page 2 and false at page 3. Without last_page, a limit of 20 with 20 raw
     * items gives true, and 17 gives false.
     */
    fun rawItemCount(json: JsonElement, key: String): Int = (json.obj()?.get(key) as? JsonArray)?.size() ?: 0

    private fun album(json: JsonObject): Album? {
        // Only an explicit false hides an album; a missing or non-boolean flag counts as
        // available.
        if (json.bool("available") == false) return null
        val album = Album(
            id = json.string("id") ?: return null,
            title = json.string("title") ?: return null,
            artist = json.string("artist").orEmpty(),
            artworkUrl = url(json.string("artwork_url")),
            year = json.int("year"),
            catalogueCode = json.string("catalogue_code"),
            summary = json.string("summary"),
            notes = list(json, "notes").mapNotNull { note ->
                AlbumNote(
                    id = note.string("id") ?: return@mapNotNull null,
                    label = note.string("label") ?: return@mapNotNull null,
                    content = note.string("content") ?: return@mapNotNull null,
                )
            },
        )
        // Tracks are mapped only after the album exists, so each one can inherit from it, and are
        // then copied in.
        return album.copy(tracks = list(json, "tracks").mapNotNull { track(it, album) })
    }

    /** A track takes its album's title, id and artwork from the embedded "album" or from [parent]. */
    private fun track(json: JsonObject, parent: Album?): Track? {
        if (json.bool("available") == false) return null
        val embedded = json.obj("album")
        // Fallbacks run from the track's own field to the embedded album to parent. For example, a
        // track with no artwork_url whose embedded album has /a.jpg gets that path resolved
        // against the server. The artist skips the embedded album and goes straight to parent.
        return Track(
            id = json.string("id") ?: return null,
            title = json.string("title") ?: return null,
            artist = json.string("artist") ?: parent?.artist.orEmpty(),
            album = embedded?.string("title") ?: parent?.title.orEmpty(),
            artworkUrl = url(json.string("artwork_url") ?: embedded?.string("artwork_url")) ?: parent?.artworkUrl,
            streamUrl = url(json.string("stream_url")),
            trackNumber = json.int("track_number"),
            durationSeconds = json.int("duration_seconds")?.toLong(),
            albumId = json.string("album_id") ?: embedded?.string("id") ?: parent?.id,
            discNumber = json.int("disc_number"),
        )
    }

    private fun contributor(json: JsonObject, kind: ContributorKind): CatalogueContributor? {
        return CatalogueContributor(
            id = json.string("id") ?: return null,
            displayName = json.string("display_name") ?: return null,
            kind = kind,
            sortName = json.string("sort_name"),
            imageUrl = url(json.string("image_url")),
            thumbnailUrl = url(json.string("thumbnail_url")),
            summary = json.string("summary"),
            albumCount = json.int("album_count"),
            trackCount = json.int("track_count"),
        )
    }

    private fun url(value: String?): String? = value?.let { base.resolve(it)?.toString() }

    private fun list(json: JsonElement, key: String): List<JsonObject> =
        (json.obj()?.get(key) as? JsonArray)?.mapNotNull { it as? JsonObject }.orEmpty()

    private fun JsonElement.obj(): JsonObject? = this as? JsonObject

    private fun JsonObject.obj(key: String): JsonObject? = get(key) as? JsonObject

    /**
     * Booleans are refused and numbers become their text, so 42 gives "42". Strings are trimmed,
     * and a blank one becomes null.
     */
    private fun JsonObject.string(key: String): String? =
        (get(key) as? JsonPrimitive)?.takeUnless { it.isBoolean }?.asString?.trim()?.takeIf(String::isNotEmpty)

    /**
     * Only JSON numbers count, so a quoted "12" yields null.
     */
    private fun JsonObject.int(key: String): Int? = (get(key) as? JsonPrimitive)?.takeIf { it.isNumber }?.asInt

    private fun JsonObject.bool(key: String): Boolean? = (get(key) as? JsonPrimitive)?.takeIf { it.isBoolean }?.asBoolean
}
