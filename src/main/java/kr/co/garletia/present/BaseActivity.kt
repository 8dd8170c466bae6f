/*
 * Base activity that manages a loading dialog and runs an automatic login sequence through a
 * hidden HybridWebView and an SSO library. startAutoLogin loads the server's intro page and shows
 * the dialog. When that page finishes loading, the listener calls getAutoLoginToken, which reads
 * the saved id and auto-login flag on an IO coroutine, fetches tokens from the API and passes them
 * to ssoAutoLogin. ssoAutoLogin makes two SSO calls in order. If either fails, it clears the
 * stored auto-login flag and calls finishAutoLogin; if both succeed, it hands the collected values
 * to the page through nativeAutoLogin on the main thread. The isAutoLogin flag blocks a second
 * start until finishAutoLogin resets it.
 */
package kr.co.garletia.present

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.PersistableBundle
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import app.brivatia.Logger
import app.brivatia.formatDate
import com.lorroza.ims.SsoAppLibrary
import config.AppConst
import dialogs.LoadingDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kr.co.garletia.R
import kr.co.garletia.domain.utils.Utility
import kr.co.garletia.present.main.MainActivity
import kr.co.garletia.present.webview.HybridWebView
import kr.co.garletia.repository.K7Application
import network.ApiClient
import storage.DeviceIdProvider
import storage.StorageManager
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseActivity : AppCompatActivity() {

    /**
     * lateinit and never assigned here, so reading it before a subclass sets it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    /**
     * Set true when startAutoLogin begins and reset only in finishAutoLogin; while true, further
     * startAutoLogin calls return at once.
     */
    private var isAutoLogin: Boolean = false
    /**
     * Tracks whether the dialog was requested, apart from whether the fragment is currently added;
     * set after show in showLoading, cleared in hideLoading.
     */
    private val loading: AtomicBoolean = AtomicBoolean(false)
    /**
     * Created lazily on the first showLoading and reused for later shows.
     */
    private var loadingFragment: LoadingDialogFragment? = null
    /**
     * Only the end-of-load callback acts: every finished page load, including the intro page from
     * startAutoLogin, starts getAutoLoginToken; errorCode and description are not consulted.
     */
    private val webViewListener = object : HybridWebView.PageEventListener {
        override fun onPageLoadingStarted(webView: HybridWebView, url: String) {
        }

        override fun onPageLoadingEnded(webView: HybridWebView, url: String, errorCode: Int, description: String?) {
            Logger.debug("BaseActivity", "LoginCheck >> onPageLoadingEnded() ")
            getAutoLoginToken()
        }
    }
    /**
     * Created on demand by startAutoLogin or finishAutoLogin, then detached, destroyed and set to
     * null at the end of finishAutoLogin.
     */
    var webView: HybridWebView? = null

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.debug("BaseActivity", "showLoading() - onDestroy")
    }
    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        if (loading.get().not()) return

        showLoading()
    }

    override fun onPause() {
        super.onPause()
        // Dismisses the fragment but leaves the loading flag set.
        if (loading.get()) {
            loadingFragment?.dismiss()
        }
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    /**
     * The flag is cleared before dismissing, so it is false even if dismiss throws; exceptions are
     * logged and not rethrown.
     */
    fun hideLoading() {
        try {
            Logger.debug("BaseActivity", "LoginCheck >> hideLoading() ")

            loading.set(false)

            if (loadingFragment?.isAdded == true) {
                loadingFragment?.dismiss()
            }
        } catch (e: Exception) {
            Logger.error("BaseActivity", e.localizedMessage ?: e.message ?: Log.getStackTraceString(e))
        }
    }

    fun showLoading() {
        Logger.debug("BaseActivity", "LoginCheck >> showLoading() ")

        // Below STARTED it returns before the flag is set, so a call from a stopped activity
        // leaves nothing recorded.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED).not()) return

        // This guard and the flag check below mean repeated calls show at most one dialog.
        if (loadingFragment?.isAdded == true) return

        if (loading.get()) return

        try {
            if (loadingFragment == null) {
                loadingFragment = LoadingDialogFragment.newInstance()
            }
            loadingFragment?.show(supportFragmentManager)
        } catch (ex: Exception) {
            Logger.error("ERROR", ex.localizedMessage ?: ex.message ?: "LoadingFragment is already added")
        }
        // Reached even when show threw, because the catch only logs.
        loading.set(true)
    }

    /**
     * Entry point of the flow; the isAutoLogin check makes a second call a no-op until
     * finishAutoLogin runs.
     */
    fun startAutoLogin() {
        Logger.debug("BaseActivity", "LoginCheck >> startAutoLogin() - isAutoLogin : $isAutoLogin ")

        if (isAutoLogin) return
        isAutoLogin = true

        // WebView creation and loading happen on the main thread, as Android's WebView requires.
        CoroutineScope(Dispatchers.Main).launch {
            if (webView == null) {
                webView = HybridWebView(this@BaseActivity)
            }
            webView?.setWebviewListener(webViewListener)
            webView?.setBackgroundColor(Color.TRANSPARENT)
            // When this page finishes loading, webViewListener calls getAutoLoginToken, which
            // continues the flow.
            val postUrl = "${Utility.getServerUrl()}/door/intro"
            Logger.debug("BaseActivity", "LoginCheck >> startAutoLogin() - load intro.do ")
            webView?.loadUrl(postUrl)
            // A newly created WebView has no parent, so this re-attach runs only for a WebView
            // already in a layout; it is re-added with MATCH_PARENT FrameLayout params.
            val layoutParent = webView?.parent as? ViewGroup
            if (layoutParent != null) {
                layoutParent.removeView(webView)
                layoutParent.addView(
                    webView,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
            }
            showLoading()
        }
    }

    /**
     * Gathers stored login data and the server's token response, then calls ssoAutoLogin on the
     * same background coroutine.
     */
    fun getAutoLoginToken() {
        Logger.debug("BaseActivity", "LoginCheck >> getAutoLoginToken() ")

        CoroutineScope(Dispatchers.IO).launch {
            val loginedID =
                StorageManager.getOrCreate()
                    .readData(
                        "Dataname_WebStorage_sec", "login_saved_id", ""
                    ).toString()
            val deviceID = DeviceIdProvider.getDeviceId(K7Application.instance.currentActivity).toString()
            // A missing or non-String stored value becomes null through the safe cast.
            val loginSave = StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "login_autologin", null) as? String

            // Example: a stored "ON" or "on" gives "new"; any other value, or null, gives "".
            val regDetiType = if (loginSave?.lowercase() == "on") "new" else ""

            val response = ApiClient.getInstance().getAutoLoginToken(loginedID, deviceID, regDetiType)

            response.data.apply {

                // When the response lacks a device id, deviceId and userId on response.data are
                // filled from the local device id and the saved login id.
                if (this.deviceId.isNullOrEmpty()) {
                    this.deviceId = DeviceIdProvider.getDeviceId(K7Application.instance.currentActivity).toString()
                    this.userId =
                        (StorageManager.getOrCreate()
                            .readData(
                                "Dataname_WebStorage_sec",
                                "login_saved_id",
                                ""
                            ) as? String).toString()
                }
            }

            // Null or empty token fields become "", so ssoAutoLogin always receives non-null
            // strings.
            val mRnwTkn = if (response.data.rnwTkn.isNullOrEmpty().not()) {
                response.data.rnwTkn
            } else {
                ""
            }

            val mAutoLgnRgDtti = if (response.data.autoLgnRgDtti.isNullOrEmpty().not()) {
                response.data.autoLgnRgDtti
            } else {
                ""
            }

            val myClntAkInf = if (response.data.clntAkInf.isNullOrEmpty().not()) {
                response.data.clntAkInf
            } else {
                ""
            }

            // ssoAutoLogin makes blocking SSO calls, so it runs on this background coroutine and
            // hands the WebView call back to the main thread itself.
            ssoAutoLogin(mRnwTkn, mAutoLgnRgDtti, myClntAkInf)
        }
    }

    /**
     * Runs two SSO calls in order, the second using the access token from the first, then packs
     * the results into twelve fields for the page script.
     */
    private fun ssoAutoLogin(rnwTkn: String, autoLgnRgDtti: String, myClntAkInf: String) {
        val myCcoSiteNo = AppConst.getLpointCcoSiteNo()

        Logger.debug("BaseActivity", "ssoAutoLogin() - AppConst.LPOINT_CCO_SITE_NO : $myCcoSiteNo ")
        // The first client passes null as the fourth argument; the second client passes the
        // acesTkn from the first response there.
        val ssoAppLibrary =
            SsoAppLibrary(
                this,
                AppConst.getSsoAppKey(),
                myCcoSiteNo,
                null,
                "${getString(R.string.k7_scheme)}://",
                "ko"
            )
        val paramCallSsoLogin: HashMap<String, String> = HashMap()
        paramCallSsoLogin["rnwTkn"] = rnwTkn
        paramCallSsoLogin["autoLgnRgDtti"] = autoLgnRgDtti

        Logger.debug("BaseActivity", "mAkDta : ${paramCallSsoLogin.keys}")
        Logger.debug("BaseActivity", "ssoAutoLogin() - 1. App라이브러리 초기화SSO로그인 API 호출")
        val mRspMap = ssoAppLibrary.callSsoLogin("/exBiz/login/autoLogin_01_001", paramCallSsoLogin, "1", "")
        Logger.debug("BaseActivity", "mRspMap : " + mRspMap.isNullOrEmpty().not())
        Logger.debug("BaseActivity", "mRspMap : ${mRspMap?.keys}")

        // On a null map or a missing key, toString yields "null", not "", so isEmpty is false; the
        // != "00" test still sends that case to the failure branch.
        val rspC = mRspMap?.get("rspC").toString()
        val rspDtc = mRspMap?.get("rspDtc").toString()

        if (mRspMap.isNullOrEmpty() || rspC.isEmpty() || rspC != "00") {
            Logger.debug("BaseActivity", "ssoAutoLogin() - 1-1. 자동로그인 실패 ")
            // Clearing the stored flag means the next getAutoLoginToken reads "" and sends an
            // empty regDetiType.
            StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", "login_autologin", "")
            finishAutoLogin()
            return
        }

        Logger.debug("BaseActivity", "ssoAutoLogin() - 1-1. 초기화SSO로그인 API 호출 성공 ")
        // Built only after the first call returned rspC "00", so mRspMap is non-null here.
        val ssoAppLibrary2 =
            SsoAppLibrary(
                this,
                AppConst.getSsoAppKey(),
                AppConst.getLpointCcoSiteNo(),
                mRspMap["acesTkn"].toString(),
                "${getString(R.string.k7_scheme)}://",
                "ko"
            )
        Logger.debug("BaseActivity", "ssoAutoLogin() - 2. App라이브러리 갱신 API 호출")
        val mMbrsInfMap = ssoAppLibrary2.callApi("/biz/login/urInfInq_01_001", null, "")

        val mMbrsRspC = mMbrsInfMap?.get("rspC").toString()

        Logger.debug("BaseActivity", "mRspMap 2: ${mMbrsInfMap?.keys}")

        // Same rule as the first call: anything but a non-empty map with rspC "00" clears the flag
        // and finishes.
        if (mMbrsInfMap.isNullOrEmpty() || mMbrsRspC.isEmpty() || mMbrsRspC.equals("00").not()) {
            Logger.debug("BaseActivity", "ssoAutoLogin() - 2-1. 자동로그인 실패 ")
            StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", "login_autologin", "")
            finishAutoLogin()
            return
        }

        Logger.debug("BaseActivity", "ssoAutoLogin() - 2-1. 갱신 API 호출 성공")
        // autoLgnRgDtti is compared as a yyyyMMddHHmmss number, so an earlier registration time
        // (e.g. 20230101120000 vs now 20240101120000) is replaced with the current time; an empty
        // value from getAutoLoginToken is also replaced with the current time.
        val myAutoLgnRgDtti =
            if ((autoLgnRgDtti.toLongOrNull() ?: 0L) < formatDate(Calendar.getInstance(Locale.getDefault()).time, "yyyyMMddHHmmss").toLong()) {
                formatDate(Calendar.getInstance(Locale.getDefault()).time, "yyyyMMddHHmmss")
            } else {
                autoLgnRgDtti
            }

        // Every value is stored as a string, and missing keys in the SSO maps arrive as "null".
        val inputParam: HashMap<String, String> = HashMap()
        inputParam["myCcoSiteNo"] = myCcoSiteNo
        inputParam["myClntAkInf"] = myClntAkInf
        inputParam["myRnwTkn"] = rnwTkn
        inputParam["myAutoLgnRgDtti"] = myAutoLgnRgDtti
        // The device id and user id are read again here rather than taken from getAutoLoginToken.
        inputParam["deviceId"] = DeviceIdProvider.getDeviceId(K7Application.instance.currentActivity).toString()
        inputParam["userId"] = StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "login_saved_id", "").toString()
        inputParam["rspC"] = mMbrsInfMap["rspC"].toString()
        inputParam["rspDtc"] = mMbrsInfMap["rspDtc"].toString()
        inputParam["onlCno"] = mMbrsInfMap["onlCno"].toString()
        inputParam["acesTkn"] = mRspMap["acesTkn"].toString()
        inputParam["rnwTkn"] = mRspMap["rnwTkn"].toString()
        inputParam["ssoTkn"] = mRspMap["ssoTkn"].toString()

        Logger.debug("BaseActivity", "ssoAutoLogin() - 3. nativeAutoLogin_security 스크립트 호출")
        // Switches to the main thread for the WebView call; if webView has become null, the safe
        // calls skip it.
        CoroutineScope(Dispatchers.Main).launch {
            webView?.requestToWebHandler?.nativeAutoLogin(
                inputParam["myCcoSiteNo"].toString(),
                inputParam["myClntAkInf"].toString(),
                inputParam["myRnwTkn"].toString(),
                inputParam["myAutoLgnRgDtti"].toString(),
                inputParam["deviceId"].toString(),
                inputParam["userId"].toString(),
                inputParam["rspC"].toString(),
                inputParam["rspDtc"].toString(),
                inputParam["onlCno"].toString(),
                inputParam["acesTkn"].toString(),
                inputParam["rnwTkn"].toString(),
                inputParam["ssoTkn"].toString(),
                "A",
                "4.2.7"
            )
        }
    }

    /**
     * Resets isAutoLogin, hides the dialog, points the main fragment at a pending deep link if
     * there is one, and disposes of the auto-login WebView.
     */
    fun finishAutoLogin() {
        Logger.debug("BaseActivity", "LoginCheck >> finishAutoLogin() - targetUrl : ${K7Application.instance.deepLinkValue} ")

        isAutoLogin = false
        CoroutineScope(Dispatchers.Main).launch {
            if (webView == null) {
                // With no WebView and no pending deep link, this returns before hideLoading is
                // reached.
                if (K7Application.instance.deepLinkValue.isNullOrEmpty()) return@launch
                webView = HybridWebView(this@BaseActivity)
            }
            hideLoading()

            // The main fragment loads only when its WebView already has a URL; a pending deep link
            // replaces that URL.
            var mUrl = K7Application.instance.mainFragment.webView.url
            if (mUrl.isNullOrEmpty().not()) {
                if (K7Application.instance.deepLinkValue.isNullOrEmpty().not()) {
                    mUrl = K7Application.instance.deepLinkValue

                    // Tab switching happens only when the current activity is the main activity.
                    if (K7Application.instance.hasCurrentActivity() && K7Application.instance.currentActivity == K7Application.instance.mainActivity) {
                        Logger.debug("BaseActivity", "LoginCheck >> finishAutoLogin() - targetUrl ===")
                        // "/my" is checked first, so a link containing both "/my" and "/keep/home"
                        // selects tab 3.
                        if (K7Application.instance.deepLinkValue.contains("/my")) {
                            (K7Application.instance.currentActivity as? MainActivity)?.selectTab(3)
                        } else if (K7Application.instance.deepLinkValue.contains("/keep/home")) {
                            (K7Application.instance.currentActivity as? MainActivity)?.selectTab(2)
                        }
                    }

                    // Cleared after use, so a deep link is applied only once.
                    K7Application.instance.deepLinkValue = ""
                }

                Logger.debug("BaseActivity", "LoginCheck >> finishAutoLogin() - mUrl : $mUrl ")
                K7Application.instance.mainFragment.loadUrl(mUrl)
            }

            // Detached from any parent before destroy, then the field is nulled so the next
            // startAutoLogin creates a fresh WebView.
            webView?.run {
                (parent as? ViewGroup)?.removeView(this)
                destroy()
            }
            webView = null
        }
    }

    companion object {

    }
}
