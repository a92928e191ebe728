/*
 * Renews a rejected API key by asking the server for a replacement session, then hands the result
 * to the store together with the rejected key. refreshAfterRejection sends each server URL through
 * one coordinator kept in the companion map, and that coordinator is built with this store's token
 * reader and performRefresh. performRefresh first posts the rejected key to the authenticate
 * endpoint. When that gives no session, it falls back to renewFromWebIdentity, which sends the
 * production site's WebView cookie. Other HTTP statuses and transport failures surface as
 * IOException rather than false.
 */
package com.lorratix.streaming.data

import android.webkit.CookieManager
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Redirects are off, so a 3xx reply is neither successful nor a definitive rejection and ends as
 * an IOException.
 */
class PristineSessionRefresher(
    private val store: SessionStore,
    private val calls: Call.Factory = OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .build(),
) : PristineSessionRecovery {
    @Throws(IOException::class)
    override fun refreshAfterRejection(
        serverUrl: HttpUrl,
        rejectedApiKey: String,
    ): Boolean = coordinators.computeIfAbsent(serverUrl.toString()) {
        PristineSessionRecoveryCoordinator(
            currentApiKey = { store.token },
            refresh = ::performRefresh,
        )
    }.refreshAfterRejection(serverUrl, rejectedApiKey)

    internal fun performRefresh(
        serverUrl: HttpUrl,
        rejectedApiKey: String,
    ): Boolean {
        val endpoint = serverUrl.newBuilder()
            .encodedPath("/api/v1/authenticate")
            .query(null)
            .fragment(null)
            .build()

        // The rejected key is sent as the identifier, with secret set to an explicit JSON null.
        val payload = JsonObject().apply {
            addProperty("identifier", rejectedApiKey)
            add("secret", JsonNull.INSTANCE)
            addProperty("mode", "api_key")
        }

        val request = Request.Builder()
            .url(endpoint)
            .header("Accept", "application/json")
            .post(payload.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()

        // A 2xx reply yields the parsed session or null, 400/401/403/422 yield null, and any other
        // status throws; a null then falls through to web renewal, and then to false.
        val session = try {
            calls.newCall(request).execute().use { response ->
                when {
                    response.isSuccessful ->
                        PristineSessionRefreshResponse.parseForRenewal(response.body?.string())
                    response.code in DEFINITIVE_REJECTION_CODES -> null
                    else -> throw IOException("Pristine session renewal is temporarily unavailable")
                }
            }
        } catch (error: Exception) {
            // A malformed or otherwise invalid renewal response is treated as definitive;
            // transport failures are rethrown.
            if (error is IOException) throw error else null
        } ?: renewFromWebIdentity(serverUrl) ?: return false

        val storedServer = serverUrl.newBuilder()
            .encodedPath("/")
            .query(null)
            .fragment(null)
            .build()
            .toString()
        // The method returns exactly what the store reports for the replacement.
        return store.replaceIfCurrent(
            server = storedServer,
            rejectedKey = rejectedApiKey,
            replacement = session.apiKey,
            name = session.userName,
            subject = session.accountSubject,
        )
    }

    @Throws(IOException::class)
    private fun renewFromWebIdentity(serverUrl: HttpUrl): RefreshedPristineSession? {
        // Only renew when the stored session is already bound to an account, and only
        // accept a renewed session for that same account.
        val storedSubject = store.accountSubject ?: return null
        // Scheme, host and port must match exactly, so a subdomain, http, or any port other than
        // 443 skips web renewal.
        val isProductionOrigin = serverUrl.scheme == "https" &&
            serverUrl.host == "pristinestreaming.com" &&
            serverUrl.port == 443
        if (!isProductionOrigin) return null

        // A blank cookie, one longer than 16384 characters, or one containing CR or LF gives null,
        // which keeps the header value to one line.
        val webCookie = CookieManager.getInstance()
            .getCookie("https://pristinestreaming.com/")
            ?.takeIf { candidate ->
                candidate.isNotBlank() &&
                    candidate.length <= 16_384 &&
                    candidate.none { it == '\r' || it == '\n' }
            }
            ?: return null

        val request = Request.Builder()
            .url("https://pristinestreaming.com/api/v1/authenticate")
            .header("Accept", "application/json")
            .header("Origin", "https://pristinestreaming.com")
            .header("Cookie", webCookie)
            .post("""{"mode":"anon"}""".toRequestBody(JSON_MEDIA_TYPE))
            .build()

        return calls.newCall(request).execute().use { response ->
            when {
                // Rejection codes and 2xx are disjoint, so checking them in this order gives the
                // same result as the first request's order.
                response.code in DEFINITIVE_REJECTION_CODES -> null
                response.isSuccessful -> {
                    val refreshed = PristineSessionRefreshResponse.parseForRenewal(
                        response.body?.string(),
                    ) ?: return null
                    if (refreshed.accountSubject != storedSubject) null else refreshed
                }
                else -> throw IOException("Pristine session renewal is temporarily unavailable")
            }
        }
    }

    private companion object {
        private val coordinators =
            ConcurrentHashMap<String, PristineSessionRecoveryCoordinator>()
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
        /**
         * Only these statuses count as a firm refusal; every other non-2xx status is treated as
         * temporary.
         */
        private val DEFINITIVE_REJECTION_CODES = setOf(400, 401, 403, 422)
    }
}

/**
 * Tries "id" before "uuid", uses only primitive values and trims them, so {"id":" ","uuid":"abc"}
 * gives "abc", a numeric id 42 gives "42", and a JSON null is skipped.
 */
fun accountSubject(account: JsonObject): String? = sequenceOf("id", "uuid")
    .mapNotNull { field ->
        account.get(field)
            ?.takeIf { it.isJsonPrimitive }
            ?.asString
            ?.trim()
    }
    .firstOrNull(String::isNotEmpty)
