/*
 * Decides how a sign-in web navigation is handled. Any URL that fails to parse, or is not on the
 * expected https host, goes to the browser. /app and /app/ mean the modern landing. The two legacy
 * callback paths yield credentials or a malformed result. Every other path also continues in the
 * browser.
 */
package com.lorratix.streaming.auth

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

internal object PristineAuthNavigationClassifier {
    private const val STREAMING_HOST = "pristinestreaming.com"
    private val legacyCallbackPaths = setOf(
        "/app/auth/shopify",
        "/mobile/auth/shopify"
    )

    fun classify(rawUrl: String): PristineAuthNavigation {
        val url = rawUrl.toHttpUrlOrNull()
            ?: return PristineAuthNavigation.ContinueInBrowser
        if (!url.isTrustedStreamingOrigin) {
            return PristineAuthNavigation.ContinueInBrowser
        }

        return when {
            url.encodedPath == "/app" || url.encodedPath == "/app/" ->
                PristineAuthNavigation.ModernAppLanding
            url.encodedPath in legacyCallbackPaths -> {
                // Exactly one id and one token are required. A query such as ?id=a&id=b is
                // malformed rather than resolved to either value, and so is a value that trims to
                // empty.
                val ids = url.queryParameterValues("id")
                val tokens = url.queryParameterValues("token")
                val identifier = ids.singleOrNull()?.trim().orEmpty()
                val secret = tokens.singleOrNull()?.trim().orEmpty()
                if (
                    ids.size != 1 ||
                    tokens.size != 1 ||
                    identifier.isEmpty() ||
                    secret.isEmpty()
                ) {
                    PristineAuthNavigation.MalformedLegacyCallback
                } else {
                    PristineAuthNavigation.LegacyCredentials(identifier, secret)
                }
            }
            else -> PristineAuthNavigation.ContinueInBrowser
        }
    }

    /**
     * HttpUrl reports 443 for https when no port is given, so only an explicit other port such as
     * 8443 fails. Subdomains do not match the host, and any username or password in the URL
     * rejects it.
     */
    private val HttpUrl.isTrustedStreamingOrigin: Boolean
        get() = scheme == "https" &&
            host.equals(STREAMING_HOST, ignoreCase = true) &&
            port == 443 &&
            username.isEmpty() &&
            password.isEmpty()
}
