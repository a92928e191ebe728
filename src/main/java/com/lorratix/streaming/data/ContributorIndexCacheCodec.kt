package com.lorratix.streaming.data

import com.google.gson.Gson

/**
 * Gson is injectable. Encoding wraps one contributor list in a versioned envelope. Decoding
 * returns null whenever the envelope does not match, so callers can treat that entry as absent.
 */
class ContributorIndexCacheCodec(private val gson: Gson = Gson()) {
    fun encode(
        source: String,
        kind: ContributorKind,
        items: List<CatalogueContributor>,
        savedAtEpochMillis: Long = System.currentTimeMillis()
    ): String {
        require(source.isNotBlank()) { "Cache source must not be blank" }
        // Every item must carry the envelope's kind. An empty list always passes this check.
        require(items.all { it.kind == kind }) { "A cache entry may contain only one category" }
        return gson.toJson(
            ContributorIndexEnvelope(
                version = CACHE_VERSION,
                source = source,
                kind = kind.name,
                savedAtEpochMillis = savedAtEpochMillis,
                items = items
            )
        )
    }

    fun decode(
        payload: String,
        expectedSource: String,
        expectedKind: ContributorKind
    ): List<CatalogueContributor>? {
        // Malformed JSON becomes null instead of an exception, and a null result from fromJson
        // also returns null through the elvis.
        val envelope = runCatching {
            gson.fromJson(payload, ContributorIndexEnvelope::class.java)
        }.getOrNull() ?: return null
        // A mismatched version, source or kind means the entry was written for something else, so
        // it counts as a cache miss.
        if (envelope.version != CACHE_VERSION ||
            envelope.source != expectedSource ||
            envelope.kind != expectedKind.name
        ) return null
        val items = envelope.items ?: return null
        // The size limit is checked before invalid entries are filtered out. For example, 50,001
        // stored items return null even if most would later be dropped.
        if (items.size > MAX_CONTRIBUTORS) return null
        // Null, wrong-kind and blank entries are skipped, and duplicate ids keep their first
        // occurrence. When every entry is invalid, the result is an empty list, not null.
        return items.asSequence()
            .filterNotNull()
            .filter {
                it.kind == expectedKind && it.id.isNotBlank() && it.displayName.isNotBlank()
            }
            .distinctBy { it.id }
            .toList()
    }

    /**
     * Every field has a default, so Kotlin generates a no-argument constructor. A payload without
     * a version reads as 0 and fails the version check.
     */
    private data class ContributorIndexEnvelope(
        val version: Int = 0,
        val source: String? = null,
        val kind: String? = null,
        val savedAtEpochMillis: Long = 0L,
        val items: List<CatalogueContributor>? = null
    )

    private companion object {
        const val CACHE_VERSION = 3
        const val MAX_CONTRIBUTORS = 50_000
    }
}
