/*
 * Receives jsExec calls from JavaScript and hands them to the request handler of the HybridWebView
 * it was built with. The view is held only through a weak reference. Once that view has been
 * collected, calls log an error and stop there.
 */
package app.web

import android.webkit.JavascriptInterface
import app.brivatia.Logger
import java.lang.ref.WeakReference
import kr.co.garletia.present.webview.HybridWebView

// Bridge that forwards JavaScript calls to the web view's request handler
class JsBridge(view: HybridWebView) {
    var viewRef: WeakReference<HybridWebView>? = WeakReference(view)

    companion object {}

    @JavascriptInterface
    @Throws(Exception::class)
    fun jsExec(functionName: String?, arg: String?, callback: String?) {
        Logger.instance.debugFormat(tag = "K7JsBridge>js", "%s", functionName)
        Logger.instance.debugFormat(tag = "K7JsBridge", "jsExec - functionName:%s, arg:%s, callback:%s", functionName, arg, callback)
        viewRef?.let { weakConster ->
            if(weakConster.get() == null) {
                Logger.instance.error(tag = "K7JsBridge", "jsExec() - webview is null")
                return
            }
            // The three arguments are passed through unchanged, nulls included. Nothing happens if
            // the view has no request handler.
            viewRef?.get()?.requestFromWebHandler?.jsExec(functionName, arg, callback)
        }?:run {
            Logger.instance.error(tag = "K7JsBridge", "jsExec() - WeakRef of webview is null")
        }
    }

    @JavascriptInterface
    fun log(message : String?) {
    }
}
