/*
 * Configures itself in init, whichever constructor runs. JavaScript and DOM storage are turned on,
 * the two script interfaces are added, HybridWebviewClient is set as the client, and its
 * RequestToWebHandler is registered with the shake sensor manager. notifyStarted and notifyLoaded
 * forward load events to the single PageEventListener, if one is set. The handlers and the parent
 * fragment reference are reachable through getters. release undoes the registrations before
 * destroying the view.
 */
package kr.co.garletia.present.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import app.web.AnalyticsWebInterface;
import app.web.JsBridge;
import kr.co.garletia.domain.plugin.RequestFromWeb;
import kr.co.garletia.domain.plugin.RequestToWebHandler;
import storage.PushSettings;
import storage.ShakeSensorManager;

/**
 * The app's WebView: it carries the bridge to the page (RequestFromWeb answers the page's jsExec
 * calls, RequestToWebHandler runs script in the page) and reports page loads to its listener.
 */
public class HybridWebView extends WebView {

    /** Names under which the page reaches the native bridges. */
    public static final String JS_BRIDGE_NAME = "K7JsBridge";
    public static final String ANALYTICS_BRIDGE_NAME = "AnalyticsWebInterface";

    /**
     * Told when a page starts loading and when its load ends; errorCode is 0 (and description
     * null) for a load that finished, else the WebViewClient error code.
     */
    public interface PageEventListener {
        void onPageLoadingStarted(HybridWebView webView, String url);

        void onPageLoadingEnded(HybridWebView webView, String url, int errorCode, @Nullable String description);
    }

    public RequestToWebHandler mRequestToWebHandler;
    private RequestFromWeb mRequestFromWebHandler;
    /**
     * Null until setLastFailingUrl is first called; this class only stores it.
     */
    private String lastFailingUrl;
    private WeakReference<Fragment> mParentFragment;
    private PageEventListener mWebviewListener;

    public HybridWebView(Context context) {
        super(context);
        init(context);
    }

    public HybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void init(Context context) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        mRequestFromWebHandler = new RequestFromWeb(this);
        // Both handlers exist before the bridges and before the shake registration below, which
        // passes mRequestToWebHandler; if they were created later, a null would be registered.
        mRequestToWebHandler = new RequestToWebHandler(this);

        addJavascriptInterface(new JsBridge(this), JS_BRIDGE_NAME);
        addJavascriptInterface(new AnalyticsWebInterface(context), ANALYTICS_BRIDGE_NAME);

        setWebViewClient(new HybridWebviewClient(context, this));

        // A shake reaches the page through RequestToWebHandler.shakeEventOccurred.
        ShakeSensorManager.Companion.getInstance().registerListener(0f, 0L, 0L, mRequestToWebHandler);
        // Sensor listening is turned on here only when the stored setting says shake is enabled;
        // the listener above is registered either way.
        if (PushSettings.Companion.getInstance().isShakeEnabled()) {
            RequestFromWeb.Companion.enableShakeSensor(context, true);
        }
    }

    public RequestFromWeb getRequestFromWebHandler() {
        return mRequestFromWebHandler;
    }

    public RequestToWebHandler getRequestToWebHandler() {
        return mRequestToWebHandler;
    }

    public String getLastFailingUrl() {
        return lastFailingUrl;
    }

    public void setLastFailingUrl(String url) {
        lastFailingUrl = url;
    }

    public void setParentFragment(Fragment fragment) {
        // Kept weakly so this view does not keep a detached fragment alive; passing null clears
        // it.
        mParentFragment = fragment != null ? new WeakReference<>(fragment) : null;
    }

    /**
     * Null when never set or when cleared by release. The reference itself yields null once its
     * fragment has been collected.
     */
    public WeakReference<Fragment> getParentFragment() {
        return mParentFragment;
    }

    public void setWebviewListener(PageEventListener listener) {
        mWebviewListener = listener;
    }

    /**
     * No-op without a listener, which includes any call after release.
     */
    public void notifyStarted(String url) {
        if (mWebviewListener != null) {
            mWebviewListener.onPageLoadingStarted(this, url);
        }
    }

    public void notifyLoaded(String url, int errorCode, @Nullable String description) {
        if (mWebviewListener != null) {
            mWebviewListener.onPageLoadingEnded(this, url, errorCode, description);
        }
    }

    /** Back within this WebView's own history (the page's goBack, not the app's). */
    public boolean canGoBackInternal() {
        // Gives the same answer as canNavigateBack; both read this WebView's own history.
        return canGoBack();
    }

    public void goBackInternal() {
        goBack();
    }

    /** Back for the page that has no nativeCaller of its own (RequestToWebHandler.nativecallerGoback). */
    public boolean canNavigateBack() {
        return canGoBack();
    }

    public void navigateBack() {
        goBack();
    }

    /** Leaves the page and its bridges; the view is not used afterwards. */
    public void release() {
        // Unregistered first so a later shake no longer reaches the handler of a destroyed view.
        // The listener is dropped next, so load events raised while stopping reach no one.
        ShakeSensorManager.Companion.getInstance().unregisterListener(mRequestToWebHandler);
        mWebviewListener = null;
        mParentFragment = null;
        removeJavascriptInterface(JS_BRIDGE_NAME);
        removeJavascriptInterface(ANALYTICS_BRIDGE_NAME);
        stopLoading();
        // Replacing the page with a blank one before destroy() ends the old page while the view
        // can still load.
        loadUrl("about:blank");
        destroy();
    }
}
