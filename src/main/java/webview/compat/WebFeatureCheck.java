package webview.compat;

import androidx.webkit.internal.WebViewFeatureInternal;

public abstract class WebFeatureCheck {
    /**
     * Returns whether the given WebView feature is supported.
     */
    public static boolean isFeatureSupported(String featureStr){
        // The feature name is passed straight through, with no caching or checks here.
        return WebViewFeatureInternal.isSupported(featureStr);
    }
}
