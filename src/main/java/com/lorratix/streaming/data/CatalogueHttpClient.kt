package com.lorratix.streaming.data

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/** Header carrying the catalogue API key. */
const val CATALOGUE_API_KEY = "X-Pristine-Player-API-Key"

/**
 * The single HTTP entry point for Pristine catalogue traffic.
 *
 * The client adds the API key only when the destination is the configured Pristine origin.
 */
internal fun catalogueHttpClient(
    origin: HttpUrl,
    apiKey: () -> String?,
    recovery: PristineSessionRecovery? = null,
): OkHttpClient {
    return OkHttpClient.Builder()
        .addInterceptor(
            Interceptor { chain ->
                val request = chain.request()
                // Any caller-supplied key is removed first, so only the configured key can ever
                // reach the origin.
                val authenticated = request.newBuilder()
                    .removeHeader(CATALOGUE_API_KEY)
                    .header("Accept", "application/json")

                // Origin means scheme, host and port all equal; paths and subdomains are ignored,
                // so http and https on one host differ.
                if (request.url.sameCatalogueOrigin(origin)) {
                    // A null or blank key sends the request without the header.
                    apiKey()?.takeIf(String::isNotBlank)?.let { authenticated.header(CATALOGUE_API_KEY, it) }
                }

                chain.proceed(authenticated.build())
            },
        )
        .addNetworkInterceptor(
            // Strips the key from requests that were redirected to another origin.
            Interceptor { chain ->
                val request = chain.request()
                // Application interceptors see only the first request; redirect follow-ups pass
                // through here, so a redirect to another origin loses the key.
                val safeRequest = if (!request.url.sameCatalogueOrigin(origin)) {
                    request.newBuilder().removeHeader(CATALOGUE_API_KEY).build()
                } else {
                    request
                }
                chain.proceed(safeRequest)
            },
        )
        .apply {
            recovery?.let {
                // Without a recovery callback no authenticator is installed, so failed-auth
                // responses are returned as they are.
                authenticator(PristineApiAuthenticator(origin, apiKey, it))
            }
        }
        .build()
}

private fun HttpUrl.sameCatalogueOrigin(other: HttpUrl): Boolean =
    scheme == other.scheme && host == other.host && port == other.port
