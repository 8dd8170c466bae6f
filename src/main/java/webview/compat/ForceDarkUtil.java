package webview.compat;

import android.webkit.WebSettings;

import androidx.webkit.internal.WebSettingsAdapter;
import androidx.webkit.internal.WebViewFeatureInternal;
import androidx.webkit.internal.WebViewGlueCommunicator;

/**
 * WebView 기능 지원 여부에 따라 force dark 설정을 적용하는 유틸 클래스
 */
public abstract class ForceDarkUtil {
    /**
     * WebSettings에 대한 어댑터를 반환
     */
    public static WebSettingsAdapter getForceDarkHelper(WebSettings webSettings) {
        // Each call goes through the factory's converter again; nothing here keeps the adapter.
        return WebViewGlueCommunicator.getCompatConverter().convertSettings(webSettings);
    }

    /**
     * 프레임워크가 지원하면 WebSettings.setForceDark를 직접 호출하고,
     * 아니면 WebView 어댑터를 통해 설정한다.
     *
     * @param webSettings 설정할 WebSettings
     * @param forceDarkMode 설정 값
     *
     * @throws UnsupportedOperationException 어느 쪽도 지원하지 않는 경우
     */
    public static void setForceDarkMode(WebSettings webSettings, int forceDarkMode) {
        // The framework check comes first, so the direct setter wins whenever both routes are
        // available.
        if (WebViewFeatureInternal.FORCE_DARK.isSupportedByFramework()) {
            webSettings.setForceDark(forceDarkMode);
        } else if (WebViewFeatureInternal.FORCE_DARK.isSupportedByWebView()) {
            ForceDarkUtil.getForceDarkHelper(webSettings)
                    .setForceDark(forceDarkMode);
        } else {
            // Nothing is set on this path; the thrown exception comes from the feature class
            // rather than being built here.
            throw WebViewFeatureInternal.getUnsupportedOperationException();
        }
    }

    /**
     * WebView 어댑터를 통해 값을 설정한다.
     *
     * @throws UnsupportedOperationException 지원하지 않는 경우
     */
    public static void setForceDarkStrategy(WebSettings webSettings, int forceDarkStrategy) {
        // Unlike the mode, there is no direct framework route; only the adapter can set the
        // strategy.
        if (WebViewFeatureInternal.FORCE_DARK_STRATEGY.isSupportedByWebView()) {
            ForceDarkUtil.getForceDarkHelper(webSettings)
                    .setForceDarkStrategy(forceDarkStrategy);
        } else {
            throw WebViewFeatureInternal.getUnsupportedOperationException();
        }
    }
}
