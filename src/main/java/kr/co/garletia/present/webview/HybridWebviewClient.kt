/*
 * Drives a hybrid WebView's page lifecycle. Each page start sets a loading flag, notifies the view
 * and arms a 60-second timer; each finish or error notifies the view and cancels the timer. Load
 * errors are logged, shown in a toast and sorted: failures of images, fonts, scripts, styles and
 * the analytics host are only recorded, while other non-file failures store the failing URL and
 * swap in the bundled network page. A timer that fires is fed back into the error path as a
 * timeout. URL overrides hand store, dialer, intent and custom-scheme links to other apps, and a
 * lost render process is handled by putting a fresh view in its place.
 */
package kr.co.garletia.present.webview

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast

import java.net.URISyntaxException
import java.util.Locale

import app.brivatia.Logger
import kr.co.garletia.repository.K7Application

class HybridWebviewClient(private val context: Context, private val webView: HybridWebView) :
    WebViewClient() {

    /**
     * Set by onPageStarted and cleared only by onPageFinished. Both onReceivedError overloads
     * return early while it is false, so errors that arrive when no page is loading are ignored.
     */
    private var loading = false
    /**
     * The handler and its task for the pending page timeout. startTimeout and cancelTimeout always
     * set or clear them together, so both are null when no timer is armed.
     */
    private var timeoutHandler: Handler? = null
    private var timeoutTask: TimeoutRunnable? = null

    /**
     * Restarts the page timer. Any pending task is marked cancelled and removed before a new one
     * is posted, so only the latest page start can time out. A page still loading 60000 ms after
     * onPageStarted is reported as ERROR_TIMEOUT for text, which is the URL that started.
     */
    private fun startTimeout(text: String) {
        if (timeoutHandler != null) {
            timeoutTask?.let {
                it.cancelled = true
                timeoutHandler?.removeCallbacks(it)
                timeoutTask = null
            }
            timeoutHandler = null
        }
        timeoutHandler = Handler(Looper.getMainLooper())
        timeoutTask = PageTimeoutRunnable(text)
        timeoutHandler?.postDelayed(timeoutTask!!, 60000)
    }

    // Runs the timeout callback unless it was cancelled before the delay elapsed.
    abstract class TimeoutRunnable(var text: String) : Runnable {
        /**
         * Set together with removeCallbacks. run checks it, so a cancelled task never reports a
         * timeout even if it still runs.
         */
        var cancelled = false

        override fun run() {
            if (!cancelled) onTimeout(text)
        }

        abstract fun onTimeout(text: String)
    }

    /**
     * Replaces the current page with the bundled network page from the app assets. The older error
     * overload posts this 200 ms after a failure.
     */
    private fun loadNetworkPage() {
        webView.loadUrl("file:///android_asset/network.html")
    }

    /**
     * Loads the same asset page. The request-based error overload posts it 500 ms after a
     * main-frame failure.
     */
    private fun loadNetworkPageDelayed() {
        webView.loadUrl("file:///android_asset/network.html")
    }

    /**
     * Disarms the pending timer without arming a new one. It is called when a page finishes or
     * fails, so a timeout cannot fire for a page that has already ended.
     */
    private fun cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutTask?.let {
                it.cancelled = true
                timeoutHandler?.removeCallbacks(it)
                timeoutTask = null
            }
            timeoutHandler = null
        }
    }

    override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest) {
        super.onReceivedClientCertRequest(view, request)
    }

    /**
     * Older error callback, which PageTimeoutRunnable also calls directly with ERROR_TIMEOUT.
     * Unlike the request-based overload it has no main-frame check, so any failure that is not
     * filtered and not a file URL can replace the page.
     */
    override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        if (!loading) return

        Logger.errorFormat(
            "HybridWebViewClient",
            "HybridWebViewClient.onReceivedError: Error code=%d Description=%s URL=%s",
            errorCode,
            description,
            failingUrl
        )
        // The raw 0 passed as the duration is Toast.LENGTH_SHORT.
        Toast.makeText(
            context, String.format(
                Locale.KOREA,
                "HybridWebViewClient.onReceivedError: Error code=%s Description=%s URL=%s",
                errorCode,
                description,
                failingUrl
            ), 0
        ).show()
        // Stops the failing load before the view is told that the page ended with this error code
        // and description.
        view.stopLoading()

        webView.notifyLoaded(failingUrl, errorCode, description)

        cancelTimeout()

        val cleanedFailingUrl =
            Uri.parse(failingUrl).buildUpon().clearQuery().build().toString().lowercase()
        // Failures of resources and analytics are recorded without showing the network page.
        var ignoreUrlSkip = false
        val filterUrlLoads = arrayOf(
            ".jpg",
            ".png",
            ".gif",
            ".otf",
            ".ttf",
            ".js",
            ".css",
            "analytics.js",
            ".woff",
            ".woff2"
        )
        val filterUrlLoads2 = arrayOf("google-analytics.com")
        // The loop runs exactly once and the final break ends it. The inner breaks only stop the
        // for loops: suffixes are checked first, against both the raw and the query-free URL, and
        // the analytics host is then matched as a substring.
        while (true) {
            for (s in filterUrlLoads) {
                if (failingUrl.lowercase().endsWith(s) || cleanedFailingUrl.endsWith(s)) {
                    K7Application.getInstance().networkErrorLogger.onNetworkError(
                        failingUrl,
                        errorCode,
                        description,
                        false
                    )
                    // The failure is recorded with false as the last argument. The block below
                    // therefore neither stores lastFailingUrl nor loads the network page.
                    ignoreUrlSkip = true
                    break
                }
            }
            if (!ignoreUrlSkip) {
                for (s in filterUrlLoads2) {
                    if (cleanedFailingUrl.contains(s)) {
                        K7Application.getInstance().networkErrorLogger.onNetworkError(
                            failingUrl,
                            errorCode,
                            description,
                            false
                        )
                        ignoreUrlSkip = true
                        break
                    }
                }
            }
            break
        }

        // Skipping file URLs also keeps a failure of the network page, which is a file URL, from
        // loading that page over itself again.
        if (!failingUrl.lowercase().startsWith("file") && !ignoreUrlSkip) {
            // Stored on the view before any fallback page loads, so the view keeps the URL that
            // failed.
            webView.lastFailingUrl = failingUrl
            when (errorCode) {
                // An unsupported scheme swaps in the network page only for http(s) URLs. Any other
                // scheme keeps the current page, but lastFailingUrl has already been set.
                WebViewClient.ERROR_UNSUPPORTED_SCHEME ->
                    if (failingUrl.lowercase().startsWith("http")) {
                        K7Application.getInstance().networkErrorLogger.onNetworkError(
                            failingUrl,
                            errorCode,
                            description,
                            true
                        )
                        webView.loadUrl("file:///android_asset/network.html")
                    }

                // Timeouts, including the ones raised by PageTimeoutRunnable, go through
                // onNetworkTimeout and switch to the network page at once.
                WebViewClient.ERROR_TIMEOUT -> {
                    K7Application.getInstance().networkErrorLogger.onNetworkTimeout(
                        failingUrl,
                        errorCode,
                        description,
                        true
                    )
                    webView.loadUrl("file:///android_asset/network.html")
                }

                else -> {
                    K7Application.getInstance().networkErrorLogger.onNetworkError(
                        failingUrl,
                        errorCode,
                        description,
                        true
                    )
                    // Any other error switches to the network page 200 ms later, posted on the
                    // main looper rather than loaded inside the callback.
                    Handler(Looper.getMainLooper()).postDelayed({ this.loadNetworkPage() }, 200)
                }
            }
        }
    }

    /**
     * Request-based callback that also reports failures of subresources. The filtering matches the
     * older overload, but the page swap waits 500 ms instead of 200 ms.
     */
    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        if (!loading) return

        val errorCode = error.errorCode
        val description = error.description.toString()
        val failingUrl = request.url.toString()

        Logger.errorFormat(
            "HybridWebViewClient",
            "HybridWebViewClient.onReceivedError: Error code=%d Description=%s URL=%s",
            errorCode,
            description,
            failingUrl
        )
        Toast.makeText(
            context, String.format(
                Locale.KOREA,
                "HybridWebViewClient.onReceivedError: Error code=%s Description=%s URL=%s",
                errorCode,
                description,
                failingUrl
            ), 0
        ).show()
        view.stopLoading()

        webView.notifyLoaded(failingUrl, errorCode, description)

        cancelTimeout()

        val cleanedFailingUrl =
            Uri.parse(failingUrl).buildUpon().clearQuery().build().toString().lowercase()
        // Failures of resources and analytics are recorded without showing the network page.
        var ignoreUrlSkip = false
        val filterUrlLoads = arrayOf(
            ".jpg",
            ".png",
            ".gif",
            ".otf",
            ".ttf",
            ".js",
            ".css",
            "analytics.js",
            ".woff",
            ".woff2"
        )
        val filterUrlLoads2 = arrayOf("google-analytics.com")
        while (true) {
            for (s in filterUrlLoads) {
                if (failingUrl.lowercase().endsWith(s) || cleanedFailingUrl.endsWith(s)) {
                    K7Application.getInstance().networkErrorLogger.onNetworkError(
                        failingUrl,
                        errorCode,
                        description,
                        false
                    )
                    ignoreUrlSkip = true
                    break
                }
            }
            if (!ignoreUrlSkip) {
                for (s in filterUrlLoads2) {
                    if (cleanedFailingUrl.contains(s)) {
                        K7Application.getInstance().networkErrorLogger.onNetworkError(
                            failingUrl,
                            errorCode,
                            description,
                            false
                        )
                        ignoreUrlSkip = true
                        break
                    }
                }
            }
            break
        }

        // File URLs, filtered resources and subresource failures leave the current page in place.
        // Only other main-frame failures record lastFailingUrl and swap in the network page.
        if (!failingUrl.lowercase().startsWith("file") && !ignoreUrlSkip && request.isForMainFrame) {
            webView.lastFailingUrl = failingUrl
            when (errorCode) {
                WebViewClient.ERROR_UNSUPPORTED_SCHEME ->
                    if (failingUrl.lowercase().startsWith("http")) {
                        K7Application.getInstance().networkErrorLogger.onNetworkError(
                            failingUrl,
                            errorCode,
                            description,
                            true
                        )
                        webView.loadUrl("file:///android_asset/network.html")
                    }

                WebViewClient.ERROR_TIMEOUT -> {
                    K7Application.getInstance().networkErrorLogger.onNetworkTimeout(
                        failingUrl,
                        errorCode,
                        description,
                        true
                    )
                    webView.loadUrl("file:///android_asset/network.html")
                }

                else -> {
                    K7Application.getInstance().networkErrorLogger.onNetworkError(
                        failingUrl,
                        errorCode,
                        description,
                        true
                    )
                    // Main-frame errors other than a timeout or an unsupported scheme wait 500 ms
                    // before the network page loads.
                    Handler(Looper.getMainLooper()).postDelayed(
                        { this.loadNetworkPageDelayed() },
                        500
                    )
                }
            }
        }
    }

    override fun onReceivedHttpAuthRequest(
        view: WebView,
        handler: HttpAuthHandler,
        host: String,
        realm: String
    ) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm)
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail): Boolean {
        Logger.debug(
            "HybridWebViewClient",
            "onRenderProcessGone() - view.url : " + view?.url + " / " + webView + "?.url : " + webView.url + " "
        )
        // Returning true tells WebView that the app has handled the render process loss, so the
        // app process is not killed. The dead view is destroyed and a new one takes its place in
        // its parent, loading the page that it showed. A view with no ViewGroup parent is left
        // untouched but the method still returns true.
        val webViewParent = webView.parent
        if (webViewParent is ViewGroup) {
            val viewGroup = webViewParent as ViewGroup
            val url = webView.url
            // The id is copied so that lookups by id in the parent find the replacement view.
            val newWebView = HybridWebView(context).apply { id = webView.id }
            viewGroup.removeView(webView)
            webView.destroy()
            // When the old view had no URL, the new view is added blank.
            url?.let { newWebView.loadUrl(it) }
            viewGroup.addView(
                newWebView,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
        }
        return true
    }

    /**
     * Every start sets loading, tells the view which URL began and rearms the timer. The 60-second
     * count therefore restarts for the most recently started URL.
     */
    override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {
        Logger.error(
            "HybridWebViewClient",
            "HybridWebViewClient.onPageStarted >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> url=" + url
        )
        super.onPageStarted(view, url, bitmap)
        loading = true

        webView.notifyStarted(url)

        startTimeout(url)
    }

    override fun onPageFinished(view: WebView, url: String) {

        Logger.error(
            "HybridWebViewClient",
            "HybridWebViewClient.onPageFinished <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<  url=" + url
        )
        super.onPageFinished(view, url)

        // A finish that arrives while loading is false is ignored, unless the URL starts with
        // "about:" (for example about:blank). Such a URL is reported even without a matching
        // start.
        if (!loading && !url.startsWith("about:")) return
        loading = false

        // Error code 0 with a null description marks a normal finish to notifyLoaded, in contrast
        // to the error paths.
        webView.notifyLoaded(url, 0, null)

        cancelTimeout()
    }

    override fun onUnhandledKeyEvent(view: WebView, event: KeyEvent) {
        super.onUnhandledKeyEvent(view, event)
    }

    override fun shouldOverrideKeyEvent(view: WebView, event: KeyEvent): Boolean {
        return super.shouldOverrideKeyEvent(view, event)
    }

    /**
     * Returns true when this client has dealt with the URL and false to let the WebView load it.
     * Non-intent URLs are sorted by pattern: the listed store, login and story links open an
     * external VIEW activity, tel: opens the dialer, http/https/file URLs load in place, and any
     * other scheme is handed to an app.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        Logger.warnFormat(
            "HybridWebViewClient",
            "HybridWebViewClient.shouldOverrideUrlLoading: url=%s",
            url
        )

        // One exact URL is consumed. Returning true means the WebView never loads it and nothing
        // else is started.
        if (url == "http://203.0.113.10/intro.do") return true

        if (!url.lowercase().startsWith("intent:")) {
            if (url.lowercase().contains("market://") || url.lowercase()
                    .contains("nidlogin://") || url.lowercase().contains("https://story.kakao.com")
            ) {
                val i = Intent(Intent.ACTION_VIEW)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                i.data = Uri.parse(url)
                context.startActivity(i)
                return true
            } else if (url.lowercase().startsWith("tel:")) {
                // ACTION_DIAL only fills the number into a dialer. A missing dialer is logged, and
                // the URL is still consumed.
                val intent = Intent(Intent.ACTION_DIAL)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.data = Uri.parse(url)
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Logger.error(
                        "HybridWebViewClient",
                        "ActivityNotFoundException during launching dialer - $url"
                    )
                }
                return true
            } else if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
                return false
            } else {
                // URLs containing "kakaolink" are parsed as intent URIs. They are started only
                // when the package named here has a launch intent; otherwise the URL is dropped by
                // returning true.
                if (url.contains("kakaolink")) {
                    var intent: Intent? = null
                    try {
                        intent = parseBrowsableIntent(url)
                        val manager = context.packageManager
                        manager.getLaunchIntentForPackage("com.kakao.talk") ?: return true
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Logger.error(
                            "HybridWebViewClient",
                            "ActivityNotFoundException during launching custom scheme - $url"
                        )
                    }
                } else {
                    try {
                        // Other custom schemes go to whichever app handles ACTION_VIEW for them.
                        // The URL is consumed even when no app does.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Logger.error(
                            "HybridWebViewClient",
                            "ActivityNotFoundException during launching custom scheme - $url"
                        )
                    }
                }

                return true
            }
        }

        // For intent: URLs, a browsable intent that resolves is started. Failing that, a known
        // link scheme opens the store page for its package; then an http(s) fallback extra loads
        // here. Otherwise the method returns false and the WebView tries the URL itself.
        try {

            val intent = parseBrowsableIntent(url)
            Logger.debug("HybridWebViewClient", "ACTIVITY: " + intent.scheme)

            val packageManager = K7Application.getInstance().packageManager

            // Because parseBrowsableIntent cleared the component and the selector, resolution
            // picks an activity by action, data and the BROWSABLE category alone.
            if (intent.resolveActivity(packageManager) != null) {
                context.startActivity(intent)
                return true
            }

            var packageName: String? = null

            // Maps the two link schemes to their packages, so the store listing opens when the
            // matching app is not installed.
            when (intent.scheme) {
                "kakaolink" -> packageName = "com.kakao.talk"
                "storylink" -> packageName = "com.kakao.story"
            }

            if (packageName != null) {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName")
                    )
                )
                return true
            }

            // An http(s) "browser_fallback_url" extra from the intent URI is loaded in this WebView
            // when no app handles the intent.
            val fallbackUrl = intent.getStringExtra("browser_fallback_url")

            if (fallbackUrl != null && (fallbackUrl.lowercase().startsWith("http://") ||
                        fallbackUrl.lowercase().startsWith("https://"))
            ) {
                webView.loadUrl(fallbackUrl)

                Logger.debug(
                    "HybridWebViewClient",
                    "FALLBACK: $fallbackUrl"
                )
                return true
            }

            Logger.error(
                "HybridWebViewClient",
                "Could not parse anythings"
            )

        } catch (e: URISyntaxException) {
            // A malformed intent URI is logged and falls through to return false.
            Logger.errorWithThrowable(
                "HybridWebViewClient",
                "Invalid intent request",
                e
            )
        }

        return false
    }

    // Parses an intent URI from page content so that it only reaches browsable activities.
    private fun parseBrowsableIntent(url: String): Intent {
        // URI_INTENT_SCHEME reads the intent: syntax, including extras such as
        // browser_fallback_url.
        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // With the component and selector cleared, the page cannot name a target class. The URI
        // permission grant flags are masked off next, so the intent carries no URI grants.
        intent.component = null
        intent.selector = null
        intent.flags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
        return intent
    }

    /**
     * Inner so that it can call this client's onReceivedError, where the loading check still
     * applies. Because onPageFinished cancels the timer, this only fires for a page that is still
     * loading.
     */
    inner class PageTimeoutRunnable(text: String) : TimeoutRunnable(text) {
        override fun onTimeout(text: String) {
            // A page that has not finished in time fails as a timeout: logged, and the network
            // page is shown.
            onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "timeout", text)
        }
    }

    companion object
}
