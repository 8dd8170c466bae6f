/*
 * Forwards native-side requests and data to the web page shown in a HybridWebView by building
 * JavaScript call strings and running them with evaluateJavascript. The view is held only through
 * a weak reference, so every method first fetches it with getBrowser and does nothing when it is
 * gone. Most calls are fire-and-forget, while callbackFromNative and nativecallerGoback hand the
 * page's answer back to the caller. The handler also listens for shake events and forwards them to
 * the page as a web event when shaking is enabled in the push settings.
 */
package kr.co.garletia.domain.plugin

import android.webkit.ValueCallback
import app.brivatia.Logger
import callback.ResultCallback
import java.lang.ref.WeakReference
import java.util.Date
import java.util.Locale
import kr.co.garletia.domain.utils.Utility
import kr.co.garletia.present.webview.HybridWebView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import storage.PushSettings
import storage.ShakeSensorManager

class RequestToWebHandler(view: HybridWebView) : ShakeSensorManager.ShakeEventListener {
    /**
     * Holding the view weakly keeps this handler from keeping it alive; init sets the reference,
     * so it is null only before construction finishes.
     */
    private var mWebviewref: WeakReference<HybridWebView>? = null

    init {
        mWebviewref = WeakReference<HybridWebView>(view)
    }

    fun appLoginCheck() {
        // With no format arguments, String.format returns this literal unchanged.
        val jsString = String.format(Locale.KOREA, "COMMON_UTILS.appLoginCheck()")

        val browser = this.getBrowser()
        if (browser != null) {
            browser.evaluateJavascript(jsString, null)
        }
    }

    fun bypassJavascript(jsString: String) {
        val browser = this.getBrowser()
        if (browser != null) {
            browser.evaluateJavascript(jsString, null)
        }
    }

    /**
     * Serialises os into a JSON array and calls commonExec.callbackFromNative with it. callbackId
     * is inserted as-is without quotes, so it must already be a valid JavaScript expression.
     */
    fun callbackFromNative(callbackId: String?, os: Array<Any?>?, callback: ValueCallback<String?>?) {
        try {
            var paramStr: JSONArray? = null

            paramStr = JSONArray()

            // A null or empty os produces "[]". For example, ["a", null, "null", 3] becomes
            // ["a",null,null,3], because both a real null and the text "null" map to JSON null.
            if (os != null && os.size > 0) {
                for (o in os) {
                    if (o != null && o != "null") {
                        paramStr.put(o)
                    } else {
                        paramStr.put(JSONObject.NULL)
                    }
                }
            }

            // parsing the serialized parameters again throws JSONException if they are not valid JSON
            JSONArray(paramStr.toString())

            val jsString = String.format(Locale.KOREA, "commonExec.callbackFromNative(%s, %s)", callbackId, paramStr.toString())
            val browser = this.getBrowser()
            if (browser != null) {
                // callback receives the script's result string. It is never invoked when the view
                // is gone or when JSON building fails.
                browser.evaluateJavascript(jsString, callback)
            }
        } catch (e: JSONException) {
            Logger.instance.error(TAG, "JSONException during resultForCallback() - " + e.localizedMessage)
        }
    }

    fun clearLiquorsCart() {
        val jsString = String.format(Locale.KOREA, "clearLiquorsCart()")

        val browser = this.getBrowser()
        if (browser != null) {
            browser.evaluateJavascript(jsString, null)
        }
    }


    fun deepLinkAction(data: JSONArray) {
        // The JSONArray's toString is inserted directly, so the page receives it as an array
        // literal.
        val jsString = String.format(Locale.KOREA, "deepLinkAction(%s)", data)

        val browser = this.getBrowser()
        if (browser != null) {
            browser.evaluateJavascript(jsString, null)
        }
    }

    /**
     * dockbarLoginChk 요청
     * @param url - 이동할 화면 페이지 주소
     */
    fun dockbarLoginChk(url: String) {
        val afterUrl: String

        // Every branch applies the same replacement. Doubling '%' is needed because the finished
        // text is later used as a format string, where "%%" collapses back to "%". For example,
        // "/p?r=50%" reaches the page as "/p?r=50%", whereas a lone '%' could make String.format
        // throw.
        if (url.startsWith("lmslpay://") || url.startsWith("intent")) {
            afterUrl = url.replace("%", "%%")
        } else {
            if (url.startsWith("/") ||
                url.contains("fullMenuPopOpen") ||
                url.startsWith("http://") ||
                url.contains("https://")) {
                afterUrl = url.replace("%", "%%")
            } else {
                afterUrl = url.replace("%", "%%")
            }
        }

        // JSONObject.quote wraps the URL in double quotes and escapes quotes and backslashes, so
        // it becomes a valid JavaScript string literal.
        val jsString = String.format(Locale.KOREA, "COMMON_UTILS.dockbarLoginChk(" + JSONObject.quote(afterUrl) + ")")
        val browser = this.getBrowser()
        if (browser != null) {
            browser.evaluateJavascript(jsString, null)
        }
    }

    fun epayCallbackCancel() {
        val jsString = String.format(Locale.KOREA, "epayCallbackCancel()")

        val browser = this.getBrowser()
        if (browser != null) {
            browser.evaluateJavascript(jsString, null)
        }
    }

    fun fullMenuPopOpen() {
        val jsString = String.format(Locale.KOREA, "fullMenuPopOpen()")

        val browser = this.getBrowser()
        if (browser != null) {
            browser.evaluateJavascript(jsString, null)
        }
    }

    /**
     * Returns the live view or null, logging whether the reference itself or its target was
     * missing.
     */
    fun getBrowser(): HybridWebView? {
        if (mWebviewref == null) {
            Logger.instance.debug(TAG, "WeakRef of webview is null")
            return null
        }

        if (mWebviewref?.get() == null) {
            Logger.instance.debug(TAG, "Webview is null")
            return null
        }

        return mWebviewref?.get()
    }

    fun nativeAutoLogin(
        myCcoSiteNo: String,
        myClntAkInf: String,
        myRnwTkn: String,
        myAutoLgnRgDtti: String,
        deviceId: String,
        userId: String,
        rspC: String,
        rspDtc: String,
        onlCno: String,
        acesTkn: String,
        rnwTkn: String,
        ssoTkn: String,
        osType: String,
        appVersion: String
    ) {

        Logger.instance.debug(TAG, "nativeAutoLogin()")

        // Each of the fourteen values is placed verbatim inside single quotes, in parameter order,
        // so the values must not contain a single quote or a format '%'.
        val jsString = String.format(
            Locale.KOREA,
            "COMMON_UTILS.nativeAutoLogin_security('%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s', '%s')",
            myCcoSiteNo,
            myClntAkInf,
            myRnwTkn,
            myAutoLgnRgDtti,
            deviceId,
            userId,
            rspC,
            rspDtc,
            onlCno,
            acesTkn,
            rnwTkn,
            ssoTkn,
            osType,
            appVersion
        )

        val browser = this.getBrowser()
        // The flag is stored before the view check, so it is set even when no script runs.
        Utility.putBoolean("nativeAutoLogin_security", true)
        if (browser != null) {
            browser.evaluateJavascript(jsString, null)
        }

        // The current time in epoch milliseconds is recorded only when a user id was supplied.
        if (userId.isNotEmpty()) {
            Utility.startTimeTemp = Date().time
        }
    }

    /**
     * Runs in two steps. It first asks the page whether nativeCaller is non-null. If the page
     * answers "true", it calls nativeCaller.goBack(closeOnBack) and reports that call's boolean
     * result. Otherwise it falls back to the view's own back navigation. If the view is gone at
     * the start, callback is never called.
     */
    fun nativecallerGoback(closeOnBack: Boolean, callback: ResultCallback?) {
        ///< 웹의 nativeCaller js object를 실행한다
        val browser = this.getBrowser()
        if (browser != null) {
            // The result arrives as a string. Only a case-insensitive "true" takes the
            // nativeCaller path; any other result takes the fallback path.
            browser.evaluateJavascript("nativeCaller != null", ValueCallback<String?> { s: String? ->
                if (s.equals("true", ignoreCase = true)) {
                    val strClose = if (closeOnBack) "true" else "false"
                    val jsString = String.format(Locale.KOREA, "nativeCaller.goBack(%s)", strClose)
                    if (this.getBrowser() != null) {
                        val browser = this.getBrowser()
                        if (browser != null) {
                            browser.evaluateJavascript(jsString, ValueCallback { s: String? ->

                                if (callback != null) {
                                    var canGoBack = false

                                    if (s != null && !s.equals("null", ignoreCase = true)) {
                                        // A null result or "null" leaves canGoBack false.
                                        // toBoolean yields true only for "true" ignoring case, so
                                        // "1" gives false.
                                        canGoBack = s.toBoolean()
                                    }

                                    // getRunnable may return null, in which case nothing runs.
                                    val runnable = callback.getRunnable(canGoBack)
                                    runnable?.run()
                                }
                            })
                        }
                    }
                } else {    ///< nativeCaller object가 없는 경우
                    val browser = this.getBrowser()
                    // If the view can go back, it navigates back and reports true to callback.
                    // Otherwise it reports false.
                    if (browser != null && browser.canNavigateBack()) {
                        val browser = this.getBrowser()
                        if (browser != null) {
                            browser.navigateBack()
                        }

                        if (callback != null) {
                            val runnable = callback.getRunnable(true)
                            runnable?.run()
                        }
                    } else {
                        if (callback != null) {
                            val runnable = callback.getRunnable(false)
                            runnable?.run()
                        }
                    }
                }
            })
        }
    }

    fun newAutoLogin(
        my_cco_site_no: String,
        my_clntAkInf: String,
        my_rnw_tkn: String,
        my_autoLgnRgDtti: String,
        deviceId: String,
        userId: String
    ) {

        val jsString = String.format(
            Locale.KOREA,
            "COMMON_UTILS.newAutoLogin_security('%s', '%s', '%s', '%s', '%s', '%s')",
            my_cco_site_no,
            my_clntAkInf,
            my_rnw_tkn,
            my_autoLgnRgDtti,
            deviceId,
            userId
        )

        val browser = this.getBrowser()
        // As in nativeAutoLogin, the flag is stored even if the view is gone.
        Utility.putBoolean("newAutoLogin_security", true)
        if (browser != null) {
            browser.evaluateJavascript(jsString, null)
        }
    }

    fun returnAttachPhoto(data: JSONArray) {
        // Passes the array literal directly to the page function.
        val jsString = String.format(Locale.KOREA, "return_attach_photo(%s)", data)

        val browser = this.getBrowser()
        if (browser != null) {
            browser.evaluateJavascript(jsString, null)
        }
    }

    /**
     * 웹화면 sendEvent 요청
     * @param eventType - Event type
     * @param params - Event value
     */
    fun sendEvent(eventType: String, params: Array<Any?>) {
        Logger.instance.debug(TAG, "sendEvent() - type:" + eventType + " params:" + params.contentToString())

        // Page-state events are dropped here and never reach the page.
        if (eventType == "event_pagestate") {
            return
        }

        val paramStr = JSONArray()

        if (params.size != 0) {
            for (argument in params) {
                // Null elements become JSON null, so sendEvent("event_shake", arrayOf()) evaluates
                // commonExec.sendEvent('event_shake', []).
                paramStr.put(argument ?: JSONObject.NULL)
            }
        }

        val jsString = String.format(
            Locale.KOREA,
            "commonExec.sendEvent('%s', %s)",
            eventType,
            paramStr.toString()
        )

        val browser = this.getBrowser()
        if (browser != null) {
            browser.evaluateJavascript(jsString, null)
        }
    }

    /**
     * Called by ShakeSensorManager. The event is forwarded only while the shake setting is
     * enabled, and it carries no parameters.
     */
    override fun shakeEventOccurred() {
        val prefsHelper = PushSettings.instance
        if (prefsHelper.isShakeEnabled) {
            sendEvent("event_shake", arrayOf())
        }
    }

    companion object {
        /**
         * Tag used for all Logger output from this handler.
         */
        private const val TAG = "RequestToWebHandler"
    }

    fun setBottomHeight(bottomHeigt: Int) {
    }
}
