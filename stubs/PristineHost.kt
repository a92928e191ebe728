// Stands in for what a phone's system and browser do for the app and Robolectric does not:
// the Android Keystore (AndroidKeyStoreStandIn), a validated network connection for WorkManager,
// binding PlaybackService for a MediaController,
// and the WebView's part of signing in (posting the site's login form, keeping its cookie, and
// handing the navigation that follows to the app's own SignInWebViewClient).
package stubs

import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.media3.session.MediaSessionService
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.lorratix.streaming.playback.PlaybackService
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

object PristineHost {
    private var running: ServiceController<PlaybackService>? = null
    private const val ORIGIN = "https://pristinestreaming.com/"

    /**
     * Registers the keystore and makes bindService reach PlaybackService, as the system would.
     * Call once per test, before MainActivity (or the widget) starts.
     */
    fun register(): PlaybackService {
        AndroidKeyStoreStandIn.register()
        // A phone runs the manifest's androidx.startup provider at process start (it initializes
        // WorkManager); Robolectric does not, so the host runs it.
        // WorkManager's singleton outlives Robolectric's application: each new app gets its own.
        WorkManagerImpl.setDelegate(null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.lorratix.streaming.androidx-startup")
        val app = RuntimeEnvironment.getApplication()
        // A phone online: WorkManager's network constraint waits for a validated connection.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        val component = ComponentName(app, PlaybackService::class.java)
        // The intent media3's MediaController binds with.
        val intent = Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(component)
        // Media sessions live as long as the JVM: the previous test's service goes, as on a phone
        // whose app was restarted.
        runCatching { running?.destroy() }
        val service = Robolectric.buildService(PlaybackService::class.java, intent).create().also { running = it }.get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent,
            component,
            service.onBind(intent),
        )
        // A phone does not call onServiceDisconnected when a client unbinds.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        return service
    }

    /** The sign-in dialog's WebView, found among the open windows. */
    fun signInWebView(): WebView {
        val windows = WindowManagerGlobal.getInstance()
        return windows.viewRootNames.firstNotNullOf { findWebView(windows.getRootView(it)) }
    }

    /**
     * The browser's part of the site sign-in: posts the login form with the stub's account, puts
     * the session cookie into CookieManager and hands the redirect to /app to the WebView's client.
     */
    fun signInOnSite(webView: WebView = signInWebView()) {
        val account = PristineStubService.account
        val form = FormBody.Builder().add("email", account.email).add("password", account.password).build()
        val request = Request.Builder().url(ORIGIN + "login").post(form).build()
        // A WebView would follow any further redirects itself. Here only the first Location
        // reaches the client.
        OkHttpClient.Builder().followRedirects(false).build().newCall(request).execute().use { response ->
            response.headers("Set-Cookie").forEach { CookieManager.getInstance().setCookie(ORIGIN, it) }
            val location = checkNotNull(response.header("Location")) { "Login refused: ${response.code}" }
            navigate(webView, location)
        }
    }

    /** The site's navigation to the legacy Shopify callback, with the stub account's id and token. */
    fun openShopifyCallback(webView: WebView = signInWebView()) {
        val account = PristineStubService.account
        val url = (ORIGIN + "app/auth/shopify").toHttpUrl().newBuilder()
            .addQueryParameter("id", account.shopifyId)
            .addQueryParameter("token", account.shopifyToken)
            .build()
        navigate(webView, url.toString())
    }

    /**
     * The site's redirect, as the WebView reports a main-frame navigation: to the client first;
     * what the client does not take, the WebView loads.
     */
    private fun navigate(webView: WebView, url: String) {
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // A real WebView asks the client about every navigation it makes. Here only this one
        // redirect does, and a URL the client refuses goes to Robolectric's WebView, which fetches
        // no page.
        if (!shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request)) webView.loadUrl(url)
    }

    private fun findWebView(view: View?): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }
}
