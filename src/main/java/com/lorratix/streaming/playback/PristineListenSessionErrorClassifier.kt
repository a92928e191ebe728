/*
 * Decides whether a Listen JSON response reports a rejected session or credentials. String values
 * under error, message, reason and code are collected lazily, descending into nested objects under
 * the same field names. Each string is lowercased and tested against regex markers, and one
 * matching string is enough.
 */
package com.lorratix.streaming.playback

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Heuristic for Listen's JSON error strings. Tokens qualify only
 * when paired with a rejection/expiry marker.
 */
internal object PristineListenSessionErrorClassifier {
    fun isSessionRejection(response: JsonObject): Boolean =
        errorStrings(response).any(::isSessionRejection)

    internal fun isSessionRejection(message: String): Boolean {
        // Underscores and hyphens become spaces so word boundaries split them, e.g.
        // "TOKEN_EXPIRED" becomes "token expired".
        val normalised = message.lowercase()
            .replace('_', ' ')
            .replace('-', ' ')
        // Session markers match on their own, but token needs a rejection word too, so "token
        // expired" is true and "token count exceeded" is false.
        return sessionMarkers.any { it.containsMatchIn(normalised) } ||
            (
                tokenMarker.containsMatchIn(normalised) &&
                    rejectionMarker.containsMatchIn(normalised)
                )
    }

    private fun errorStrings(response: JsonObject): Sequence<String> =
        ERROR_FIELDS.asSequence().flatMap { field -> errorStrings(response.get(field)) }

    private fun errorStrings(element: JsonElement?): Sequence<String> {
        if (element == null || element.isJsonNull) return emptySequence()
        // Only string values are checked; numeric codes, booleans and arrays yield nothing.
        if (element.isJsonPrimitive && element.asJsonPrimitive.isString) {
            return sequenceOf(element.asString)
        }
        if (element.isJsonObject) {
            return ERROR_FIELDS.asSequence().flatMap { field -> errorStrings(element.asJsonObject.get(field)) }
        }
        return emptySequence()
    }

    private val ERROR_FIELDS = listOf("error", "message", "reason", "code")

    private val sessionMarkers = listOf(
        Regex("\\bapi\\s*key\\b"),
        Regex("\\bsessions?\\b"),
        Regex("\\bauth\\b"),
        Regex("\\bauthenticat(?:e|ed|es|ing|ion)\\b"),
        Regex("\\bauthori[sz](?:e|ed|es|ing|ation)\\b"),
        Regex("\\bunauthori[sz]ed\\b"),
        Regex("\\bforbidden\\b"),
        Regex("\\bcredentials?\\b"),
        Regex("\\blog[\\s_-]*in\\b"),
        Regex("\\bsign[\\s_-]*in\\b"),
        Regex("\\baccess[\\s_-]*denied\\b"),
    )

    private val tokenMarker = Regex("\\btokens?\\b")

    private val rejectionMarker = Regex(
        "\\b(changed|denied|expired|invalid|missing|rejected|required|revoked|unknown)\\b",
    )
}
