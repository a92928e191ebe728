/*
 * Signs in against the streaming host by turning a cookie header into a native API key and saving
 * it. login builds the request with buildRequest, then runs it on the IO dispatcher using a client
 * that does not follow redirects. It passes the status code and body to parseResponse and stores
 * the resulting key, name and subject under STREAMING_ORIGIN. buildRequest rejects bad input with
 * IllegalArgumentException, while parseResponse reports every rejected response as
 * ModernWebAuthenticationException.
 */
package com.lorratix.streaming.auth

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorratix.streaming.data.SessionStore
import com.lorratix.streaming.data.accountSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Exchanges the streaming origin's session cookie for a native API key
 * without following redirects. Only the API key and the account display
 * data are retained.
 */
class ModernWebAuthBootstrap(
    private val store: SessionStore,
    private val client: OkHttpClient = OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .build()
) {
    suspend fun login(cookieHeader: String) {
        withContext(Dispatchers.IO) {
            // execute() blocks the thread, which is why it runs on Dispatchers.IO; use closes the
            // response even when parseResponse throws.
            val response = client.newCall(buildRequest(cookieHeader)).execute()
            response.use {
                val session = parseResponse(it.code, it.body?.string().orEmpty())
                // Cancellation is checked after the network round trip, so a login cancelled
                // mid-request never writes a session to the store.
                coroutineContext.ensureActive()
                store.save(
                    STREAMING_ORIGIN,
                    session.apiKey,
                    session.accountName,
                    session.accountSubject
                )
            }
        }
    }

    /**
     * accountName is null when neither name nor display_name holds a non-empty string once
     * trimmed.
     */
    data class NativeSession(
        val apiKey: String,
        val accountName: String?,
        val accountSubject: String? = null
    )

    companion object {
        const val STREAMING_ORIGIN = "https://pristinestreaming.com/"
        private const val AUTHENTICATE_URL =
            "https://pristinestreaming.com/api/v1/authenticate"
        private const val MAX_COOKIE_BYTES = 16_384
        private const val MAX_RESPONSE_CHARS = 1_048_576
        private val JSON = "application/json; charset=utf-8".toMediaType()

        fun buildRequest(cookieHeader: String): Request {
            // The cookie is trimmed first, so a header of only spaces fails the empty check. A
            // cookie of 16,384 ASCII characters passes, but one more multi-byte character fails. A
            // CR or LF is rejected because it would split the value into extra header lines.
            val cookie = cookieHeader.trim()
            require(cookie.isNotEmpty()) { "The Pristine sign-in session was not received" }
            require(
                cookie.toByteArray(Charsets.UTF_8).size <= MAX_COOKIE_BYTES
            ) { "The Pristine sign-in session was unexpectedly large" }
            require('\r' !in cookie && '\n' !in cookie) {
                "Invalid Pristine sign-in session"
            }
            return Request.Builder()
                .url(AUTHENTICATE_URL)
                .header("Accept", "application/json")
                .header("Origin", STREAMING_ORIGIN.removeSuffix("/"))
                .header("Cookie", cookie)
                .post("{\"mode\":\"anon\"}".toRequestBody(JSON))
                .build()
        }

        @Throws(ModernWebAuthenticationException::class)
        fun parseResponse(
            statusCode: Int,
            body: String
        ): NativeSession {
            // The client does not follow redirects, so a 302 arrives here with its own code and is
            // rejected, as is any body over 1,048,576 characters.
            if (statusCode !in 200..299 || body.length > MAX_RESPONSE_CHARS) {
                throw ModernWebAuthenticationException()
            }
            // Malformed JSON and any top-level value that is not an object both end in the same
            // exception.
            val json: JsonObject = runCatching {
                JsonParser.parseString(body)
                    .takeIf(JsonElement::isJsonObject)
                    ?.asJsonObject
            }.getOrNull() ?: throw ModernWebAuthenticationException()
            // Only a JSON boolean true passes. A string "true", a number or a missing field all
            // fail.
            val success = json["success"]
                ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }
                ?.asBoolean
            if (success != true) throw ModernWebAuthenticationException()

            // A missing or non-string api_key becomes empty and is rejected after the account
            // check.
            val apiKey = json["api_key"]
                ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
                ?.asString
                ?.trim()
                .orEmpty()
            val account = json["account"]
                ?.takeIf(JsonElement::isJsonObject)
                ?.asJsonObject
                ?: throw ModernWebAuthenticationException()
            if (apiKey.isEmpty()) throw ModernWebAuthenticationException()
            // Keys are tried in order and the first non-empty trimmed string wins. For example,
            // name "  " with display_name "Guest 1" gives "Guest 1".
            val accountName = listOf("name", "display_name")
                .asSequence()
                .mapNotNull { key ->
                    account[key]
                        ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
                        ?.asString
                        ?.trim()
                }
                .firstOrNull { it.isNotEmpty() }

            return NativeSession(
                apiKey = apiKey,
                accountName = accountName,
                accountSubject = accountSubject(account)
            )
        }
    }
}
