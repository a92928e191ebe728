// Stands in for the Pristine catalogue behind https://pristinestreaming.com/api/v1/ (albums, new
// albums, tracks, composers, artists, ensembles, search, Listen). Every answer is computed from
// stubs/catalogue.json, in the JSON shape the app's CatalogueJsonMapper reads. Used by PristineStubService.
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.Normalizer
import java.time.LocalDate

internal class PristineStubCatalogue(private val data: JsonObject) {
    class NotFound(message: String) : Exception(message)
    class BadRequest(message: String) : Exception(message)

    private val albums = data.getAsJsonArray("albums").map { it.asJsonObject }

    /** GET api/v1/<route> with the query's parameters (each name to its values). */
    fun answer(route: List<String>, query: Map<String, List<String>>): JsonObject {
        val limit = query.int("limit", 100)
        val page = query.int("page", 1)
        if (limit !in 1..100 || page < 1) throw BadRequest("Page must be at least 1 and limit 1 to 100")
        val with = query["with[]"].orEmpty()
        return when {
            route == listOf("search") -> search(query.one("term").orEmpty(), query.one("type"), page, limit)
            route == listOf("albums") -> paged(
                "albums", filtered(albums, query).map { albumJson(it, "tracks" in with) }, page, limit,
            )
            route == listOf("albums", "new") -> paged("albums", newAlbums().map { albumJson(it, false) }, page, limit)
            route.size == 2 && route[0] == "albums" -> JsonObject().apply { add("album", albumJson(album(route[1]), true)) }
            route == listOf("tracks") -> paged(
                "tracks",
                filtered(albums, query).flatMap { album -> tracks(album).map { trackJson(album, it, "album" in with) } },
                page, limit,
            )
            route.size == 2 && route[0] == "tracks" -> JsonObject().apply {
                val (album, track) = track(route[1])
                add("track", trackJson(album, track, "album" in with))
            }
            route.size == 1 && route[0] in KINDS -> paged(route[0], contributors(route[0]), page, limit)
            route.size == 2 && route[0] in KINDS -> JsonObject().apply {
                val found = contributors(route[0]).firstOrNull { it["id"].asString == route[1] }
                    ?: throw NotFound("No ${route[0].removeSuffix("s")} ${route[1]}")
                add(route[0].removeSuffix("s"), found)
            }
            route.size == 2 && route[0] == "listen" -> listen(route[1])
            else -> throw NotFound("No such endpoint")
        }
    }

    /** Listen: the track's sources, or NotFound for an unknown or unavailable track. */
    private fun listen(trackId: String): JsonObject {
        val (album, track) = track(trackId)
        if (!available(album)) throw NotFound("This track is unavailable")
        return JsonObject().apply {
            addProperty("success", true)
            addProperty("flac", "/audio/${track["id"].asString}.wav?format=flac")
            addProperty("mp3", "/audio/${track["id"].asString}.wav?format=mp3")
        }
    }

    /** The audio clip's length in seconds and tone for an available track, or null. */
    fun tone(trackId: String): Pair<Int, Double>? {
        val (album, track) = runCatching { track(trackId) }.getOrNull() ?: return null
        if (!available(album)) return null
        val index = albums.indexOf(album) * 10 + tracks(album).indexOf(track)
        return minOf(track["duration_seconds"].asInt, MAX_CLIP_SECONDS) to 220.0 + 15.0 * index
    }

    private fun search(term: String, type: String?, page: Int, limit: Int): JsonObject {
        val needle = fold(term.trim())
        if (needle.isEmpty()) throw BadRequest("Enter a search term")
        val kinds = listOf("albums", "tracks") + KINDS
        if (type != null && type !in kinds) throw BadRequest("Unknown search type")
        val result = JsonObject()
        val totals = JsonObject()
        var lastPage = 1
        for (kind in type?.let(::listOf) ?: kinds) {
            val matches = when (kind) {
                "albums" -> albums.filter { matches(needle, it["title"], it["artist"]) }.map { albumJson(it, false) }
                "tracks" -> albums.flatMap { album ->
                    tracks(album).filter { matches(needle, it["title"]) }.map { trackJson(album, it, true) }
                }
                else -> contributors(kind).filter { matches(needle, it["display_name"]) }
            }
            result.add(kind, JsonArray().apply { matches.drop((page - 1) * limit).take(limit).forEach(::add) })
            totals.addProperty(kind, matches.size)
            lastPage = maxOf(lastPage, (matches.size + limit - 1) / limit)
        }
        result.add("totals", totals)
        result.addProperty("last_page", lastPage)
        return result
    }

    private fun paged(key: String, all: List<JsonElement>, page: Int, limit: Int) = JsonObject().apply {
        add(key, JsonArray().apply { all.drop((page - 1) * limit).take(limit).forEach(::add) })
        add("totals", JsonObject().apply { addProperty(key, all.size) })
        addProperty("last_page", maxOf(1, (all.size + limit - 1) / limit))
    }

    /** At most one of artist_id, composer_id, ensemble_id narrows the albums to that contributor's. */
    private fun filtered(all: List<JsonObject>, query: Map<String, List<String>>): List<JsonObject> {
        val filters = listOf("artist", "composer", "ensemble").mapNotNull { kind ->
            query.one("${kind}_id")?.let { id -> "${kind}_ids" to id }
        }
        if (filters.size > 1) throw BadRequest("Only one relationship filter at a time")
        val (field, id) = filters.singleOrNull() ?: return all
        return all.filter { album -> album.getAsJsonArray(field).any { it.asString == id } }
    }

    /** Albums released within a year of the newest release, newest first. */
    private fun newAlbums(): List<JsonObject> {
        val sorted = albums.sortedByDescending { LocalDate.parse(it["released"].asString) }
        val newest = LocalDate.parse(sorted.first()["released"].asString)
        return sorted.filter { LocalDate.parse(it["released"].asString).isAfter(newest.minusYears(1)) }
    }

    private fun album(id: String) = albums.firstOrNull { it["id"].asString == id } ?: throw NotFound("No album $id")

    private fun track(id: String): Pair<JsonObject, JsonObject> = albums.firstNotNullOfOrNull { album ->
        tracks(album).firstOrNull { it["id"].asString == id }?.let { album to it }
    } ?: throw NotFound("No track $id")

    private fun tracks(album: JsonObject) = album.getAsJsonArray("tracks").map { it.asJsonObject }

    private fun available(album: JsonObject) = album["available"]?.asBoolean ?: true

    private fun albumJson(album: JsonObject, withTracks: Boolean) = JsonObject().apply {
        listOf("id", "title", "artist", "year", "catalogue_code", "summary", "notes").forEach { add(it, album[it]) }
        addProperty("artwork_url", "/artwork/${album["id"].asString}.png")
        addProperty("available", available(album))
        if (withTracks) add("tracks", JsonArray().apply { tracks(album).forEach { add(trackJson(album, it, false)) } })
    }

    private fun trackJson(album: JsonObject, track: JsonObject, embedAlbum: Boolean) = JsonObject().apply {
        listOf("id", "title", "duration_seconds").forEach { add(it, track[it]) }
        addProperty("artist", album["artist"].asString)
        addProperty("album_id", album["id"].asString)
        addProperty("track_number", tracks(album).indexOf(track) + 1)
        addProperty("disc_number", 1)
        addProperty("stream_url", "/audio/${track["id"].asString}.wav")
        addProperty("available", available(album))
        if (embedAlbum) add("album", JsonObject().apply {
            add("id", album["id"])
            add("title", album["title"])
            addProperty("artwork_url", "/artwork/${album["id"].asString}.png")
        })
    }

    /** composers, artists or ensembles, with album and track counts over the available albums. */
    private fun contributors(kind: String): List<JsonObject> = data.getAsJsonArray(kind).map { element ->
        val source = element.asJsonObject
        val id = source["id"].asString
        val theirs = albums.filter { album ->
            available(album) && album.getAsJsonArray("${kind.removeSuffix("s")}_ids").any { it.asString == id }
        }
        source.deepCopy().apply {
            addProperty("image_url", "/artwork/$id.png")
            addProperty("thumbnail_url", "/artwork/$id.png")
            addProperty("album_count", theirs.size)
            addProperty("track_count", theirs.sumOf { tracks(it).size })
        }
    }

    private fun matches(needle: String, vararg fields: JsonElement?) =
        fields.any { it != null && needle in fold(it.asString) }

    /** Case and accents are ignored, so "dvorak" finds "Dvořák". */
    private fun fold(text: String) =
        Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase()

    private fun Map<String, List<String>>.one(name: String) = get(name)?.firstOrNull()?.takeIf { it.isNotBlank() }

    private fun Map<String, List<String>>.int(name: String, default: Int) =
        one(name)?.let { it.toIntOrNull() ?: throw BadRequest("$name must be a number") } ?: default

    private companion object {
        val KINDS = listOf("composers", "artists", "ensembles")
        const val MAX_CLIP_SECONDS = 60
    }
}
