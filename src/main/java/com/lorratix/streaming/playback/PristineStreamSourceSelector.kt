/*
 * Picks the first usable stream URL for a playback preference, or throws PristineStreamException
 * naming why none qualified. Candidates are tried in preference order, and the first one that
 * resolves to an HTTPS URL wins. Rejected candidates only set flags, and those flags choose the
 * failure reason.
 */
package com.lorratix.streaming.playback

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

internal object PristineStreamSourceSelector {
    fun select(
        serverUrl: HttpUrl,
        flac: String?,
        mp3: String?,
        preference: StreamPreference,
    ): SelectedStreamSource {
        // FLAC_THEN_MP3 tries FLAC before MP3; the other two preferences try a single format.
        val candidates = when (preference) {
            StreamPreference.FLAC_THEN_MP3 -> listOf(
                StreamFormat.FLAC to flac,
                StreamFormat.MP3 to mp3,
            )

            StreamPreference.FLAC_ONLY -> listOf(StreamFormat.FLAC to flac)
            StreamPreference.MP3_ONLY -> listOf(StreamFormat.MP3 to mp3)
        }

        var invalidCandidate = false
        var insecureCandidate = false
        for ((format, rawUrl) in candidates) {
            // Null, empty or blank URLs are skipped without setting either flag.
            val url = rawUrl.orEmpty().trim().takeIf { it.isNotEmpty() } ?: continue
            // Absolute URLs are taken as-is; anything else is resolved against the server URL.
            val resolved = url.toHttpUrlOrNull() ?: serverUrl.resolve(url)
            if (resolved == null) {
                invalidCandidate = true
            } else if (resolved.isHttps) {
                return SelectedStreamSource(format = format, url = resolved)
            } else {
                insecureCandidate = true
            }
        }
        val reason = when {
            insecureCandidate -> PristineStreamFailure.INSECURE_SOURCE
            invalidCandidate -> PristineStreamFailure.INVALID_RESPONSE
            preference == StreamPreference.MP3_ONLY -> PristineStreamFailure.NO_MP3_FALLBACK
            else -> PristineStreamFailure.NO_SUPPORTED_SOURCE
        }
        throw PristineStreamException(reason)
    }
}
