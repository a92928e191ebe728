/*
 * Turns a session-refresh response body into a RefreshedPristineSession holding the new API key
 * and an optional user name and account subject. parse is lenient and turns every failure into
 * null. parseForRenewal separates an explicit success false, which gives null, from an unusable
 * body, which throws IOException. Once success is known to be true, it reuses parse to read the
 * fields.
 */
package com.lorratix.streaming.data

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException

internal object PristineSessionRefreshResponse {
    fun parse(body: String?): RefreshedPristineSession? {
        if (body.isNullOrBlank()) return null
        // A body that fails to parse, or whose root is not an object, yields null instead of
        // throwing.
        val root = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull() ?: return null
        // The flag must be the JSON boolean true; the string "true" or a missing flag fails.
        if (root.booleanOrNull("success") != true) return null
        val apiKey = root["api_key"].stringOrNull()?.takeIf { it.isNotBlank() } ?: return null
        val account = (root["account"] as? JsonObject)

        // The name comes from "display_name" only when "name" is missing or not a string. A blank
        // "name" becomes null without trying the fallback.
        return RefreshedPristineSession(
            apiKey = apiKey,
            userName = account?.firstStringOrNull("name", "display_name")?.takeIf { it.isNotBlank() },
            accountSubject = account?.let(::accountSubject),
        )
    }

    /**
     * Stricter than [parse]: returns null only when the success flag is
     * present and actually false. A malformed body, a missing or non-boolean
     * success flag, or a successful envelope without a usable session throws.
     */
    @Throws(IOException::class)
    fun parseForRenewal(body: String?): RefreshedPristineSession? {
        val root = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull()
            ?: throw IOException("Pristine session renewal is temporarily unavailable")
        val success = root["success"]?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }
        if (success == null) throw IOException("Pristine session renewal is temporarily unavailable")
        if (!success.asBoolean) return null
        // A true envelope that lacks a non-blank api_key still throws here.
        return parse(body)
            ?: throw IOException("Pristine session renewal is temporarily unavailable")
    }

    private fun JsonObject.booleanOrNull(name: String): Boolean? {
        val primitive = this[name]?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive
        return primitive?.takeIf { it.isBoolean }?.asBoolean
    }

    private fun JsonObject.firstStringOrNull(vararg names: String): String? =
        names.asSequence().mapNotNull { this[it].stringOrNull() }.firstOrNull()

    private fun JsonElement?.stringOrNull(): String? =
        takeIf { it?.isJsonPrimitive == true }?.asJsonPrimitive?.takeIf { it.isString }?.asString
}
