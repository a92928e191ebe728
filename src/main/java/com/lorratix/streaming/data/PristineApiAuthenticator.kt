/*
 * Hooks into OkHttp's 401 handling. For a request to the configured server that carried a
 * non-blank API-key header, it asks the recovery object to refresh, then replays the request with
 * the key currentApiKey reports afterwards. Returning null hands the 401 back to the caller, and
 * an IOException from recovery fails the call.
 */
package com.lorratix.streaming.data

import okhttp3.Authenticator
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Recovers only API-origin 401 responses by retrying once with a refreshed
 * API key. The refresh itself is delegated to [recovery]; a key that already
 * differs from the rejected one is reused as is.
 */
internal class PristineApiAuthenticator(
    private val serverUrl: HttpUrl,
    private val currentApiKey: () -> String?,
    private val recovery: PristineSessionRecovery,
) : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        // With a limit of 2, the first 401 is retried, and a 401 on that retry is returned
        // unchanged.
        if (response.code != 401 || response.responseCount() >= MAX_RESPONSE_COUNT) return null
        // Origin means scheme, host and port, so a 401 from any other origin never gets a
        // refreshed key attached.
        if (!response.request.url.sameOrigin(serverUrl)) return null

        val rejectedApiKey = response.request
            .header(API_KEY_HEADER)
            ?.takeIf { it.isNotBlank() }
            ?: return null
        if (!recovery.refreshAfterRejection(serverUrl, rejectedApiKey)) return null

        val recoveredApiKey = currentApiKey()?.takeIf { it.isNotBlank() } ?: return null
        return response.request.newBuilder()
            .header(API_KEY_HEADER, recoveredApiKey)
            .build()
    }

    private fun Response.responseCount(): Int {
        var count = 1
        var current = priorResponse
        while (current != null) {
            count += 1
            current = current.priorResponse
        }
        return count
    }

    private fun HttpUrl.sameOrigin(other: HttpUrl): Boolean =
        scheme == other.scheme && host == other.host && port == other.port

    private companion object {
        const val MAX_RESPONSE_COUNT = 2
        const val API_KEY_HEADER = "X-Pristine-Player-API-Key"
    }
}
