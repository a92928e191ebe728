/*
 * Watches a sign-in WebView's navigations and turns the first recognised hand-off into a callback
 * or an error message. Both URL-override callbacks and page starts feed capture, which classifies
 * the URL. Legacy credentials go to onCredentials, a modern landing sends the site cookie to
 * onModernSession, and a malformed callback sets handoffError. Once any of these is handled,
 * handoffCaptured makes capture block every later navigation, so a client instance completes at
 * most one hand-off.
 */
package com.lorratix.streaming

import android.graphics.Bitmap
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState
import com.lorratix.streaming.auth.PristineAuthNavigation
import com.lorratix.streaming.auth.PristineAuthNavigationClassifier
import com.lorratix.streaming.i18n.tr

class SignInWebViewClient(
    private val onCredentials: (String, String) -> Unit,
    private val onModernSession: (String) -> Unit,
    private val handoffError: MutableState<String?>,
) : WebViewClient() {
    /**
     * Set when the first hand-off is handled and not reset anywhere in this class.
     */
    private var handoffCaptured = false

    private fun capture(view: WebView, rawUrl: String): Boolean {
        // After a hand-off, returning true stops the WebView from loading any further page.
        if (handoffCaptured) return true
        when (val navigation = PristineAuthNavigationClassifier.classify(rawUrl)) {
            is PristineAuthNavigation.LegacyCredentials -> {
                handoffCaptured = true
                view.stopLoading()
                onCredentials(navigation.identifier, navigation.secret)
                return true
            }

            PristineAuthNavigation.ModernAppLanding -> {
                handoffCaptured = true
                view.stopLoading()
                val cookie = CookieManager.getInstance()
                    .getCookie("https://pristinestreaming.com/")
                    ?.trim()
                // With no cookie there is no session to pass on, so the user is shown an error
                // instead.
                if (cookie.isNullOrEmpty()) {
                    handoffError.value = tr("Pristine sign-in could not be completed. Close sign in and try again.")
                } else {
                    // The cookie store is flushed before onModernSession receives the cookie.
                    CookieManager.getInstance().flush()
                    onModernSession(cookie)
                }
                return true
            }

            PristineAuthNavigation.MalformedLegacyCallback -> {
                handoffCaptured = true
                view.stopLoading()
                handoffError.value = tr("Pristine sign-in could not be completed. Close sign in and try again.")
                return true
            }

            PristineAuthNavigation.ContinueInBrowser -> Unit
        }
        return false
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // Subframe navigations are always allowed to load and are never classified.
        if (request.isForMainFrame) {
            return capture(view, request.url.toString())
        }
        return false
    }

    @Deprecated(message = "Legacy Android callback")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
        capture(view, url)

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Only a modern landing is caught when a page starts; capture's return value is ignored
        // here, and stopLoading halts the page instead.
        if (url != null && PristineAuthNavigationClassifier.classify(url) == PristineAuthNavigation.ModernAppLanding) {
            capture(view, url)
        }
    }
}
