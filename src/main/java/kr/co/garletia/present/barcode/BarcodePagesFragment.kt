/*
 * Shows a web page in a HybridWebView. Once the view is created, the fragment attaches itself to
 * the web view and installs its own WebViewClient. It then loads a URL built from its arguments
 * and registers itself as the application's current fragment. Page-load callbacks show and hide
 * the loading indicator only when the host is a BarcodeActivity. Under any other host they do
 * nothing.
 */
package kr.co.garletia.present.barcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import app.res.IdRes
import app.res.LayoutRes
import kr.co.garletia.present.webview.HybridWebView
import kr.co.garletia.repository.K7Application

class BarcodePagesFragment : Fragment(), HybridWebView.PageEventListener {

    lateinit var mWebView : HybridWebView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutRes.fragment_mywebview, container, false)
    }


    override fun onPageLoadingStarted(view: HybridWebView?, url: String?) {
        val activity = activity
        if (activity is BarcodeActivity) {
            activity.showLoading()
        }
    }

    /**
     * The indicator is hidden whatever errorCode says, so a failed load also clears it.
     */
    override fun onPageLoadingEnded(
        view: HybridWebView?,
        url: String?,
        errorCode: Int,
        description: String?
    ) {
        val activity = activity
        if (activity is BarcodeActivity) {
            activity.hideLoading()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mWebView = view.findViewById(IdRes.browser)
        mWebView.setParentFragment(this)

        // Force links and redirects to open in the WebView instead of in a browser
        mWebView.setWebViewClient(WebviewClientClass())

        // Without arguments, or with a null url, nothing is loaded. A non-empty value is appended
        // as-is, without URL encoding. For example, url "page" and value "123" load
        // "page?value=123". A null or empty value loads the url unchanged.
        arguments?.let {
            val args = BarcodePagesArgs.fromBundle(it)
            val url = args.url
            val value = args.value
            if(url != null) {
                if(value != null && value.isNotEmpty()) {
                    mWebView.loadUrl(url + "?value=" + value)
                } else {
                    mWebView.loadUrl(url)
                }
            }
        }

        // This runs after the load starts, so the application points at this fragment only once
        // its view exists.
        K7Application.getInstance().setCurrentFragment(this)
    }

    inner class WebviewClientClass: WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }
    }
}
