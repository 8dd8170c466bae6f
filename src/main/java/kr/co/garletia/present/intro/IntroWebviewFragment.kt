/*
 * Hosts the intro page in a HybridWebView and passes two kinds of auto-login request to it through
 * main-looper Handlers. newAutoLogin stores six values in fields and posts to messageHandler,
 * which reads those fields when the message runs. nativeAutoLogin instead captures all fourteen
 * values in a new AutoLoginHandler. The companion flag pageLoaded is shared by both handlers and
 * both page-finished callbacks: while it is false, a page finish sets it and posts to whichever
 * handlers exist, and each handler clears it after it dispatches. onCreateView must run first
 * because it inflates the container and builds the web view.
 */
package kr.co.garletia.present.intro

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import app.res.LayoutRes

import app.brivatia.Logger

import kr.co.garletia.domain.utils.Utility
import kr.co.garletia.present.webview.HybridWebView

class IntroWebviewFragment : Fragment(), HybridWebView.PageEventListener {


    companion object {
        var pageLoaded = false
    }
    private var fragmentView : View? = null
    var webView: HybridWebView? = null
    var messageHandler: Handler? = null
    var autoLoginHandler: Handler? = null

    lateinit var introActivity: IntroActivity

    var myCcoSiteNo = ""
    var myClntAkInf = ""
    var myRnwTkn = ""
    var myAutoLgnRgDtti = ""
    var deviceId = ""
    var userId = ""

    /**
     * Reuses any existing web view after wiping its cache and history, then loads the intro URL
     * and moves the view into this fragment's root. activity!! throws if the fragment is not
     * attached.
     */
    fun initWebview() {
        if( webView == null) {
            webView = HybridWebView(activity!!)
        }

        webView?.clearCache(true)
        webView?.clearHistory()

        webView?.setParentFragment(this@IntroWebviewFragment)
        webView?.setBackgroundColor(0x00000000);

        var url = Utility.getServerUrl() + "/door/intro"

        Logger.debug("CheckLogic", "IntroWebviewFragment >> initWebview() - url : $url")
        webView?.loadUrl(url)

        val mWebviewClientClient  = WebviewClientClass()
        webView?.webViewClient = mWebviewClientClient

        // The view is detached from any earlier parent first, because addView throws when a reused
        // view still has a parent.
        val parent = webView?.parent as? ViewGroup
        parent?.removeView(webView)


        // If the inflated root is not a FrameLayout, the web view is never attached.
        val fragWebview: FrameLayout? = fragmentView as? FrameLayout
        fragWebview?.addView(webView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))
    }

    inner class WebviewClientClass : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (!pageLoaded) {
                pageLoaded = true
                // messageHandler runs 100 ms later and autoLoginHandler runs at once. Each handler
                // stays null until its request method has run, so a page finish before any request
                // posts nothing.
                messageHandler?.sendEmptyMessageDelayed(0, 100 )
                autoLoginHandler?.sendEmptyMessageDelayed(0, 0)
            }
        }
    }

    /**
     * Creates a new AutoLoginHandler on every call, so the latest arguments are the ones sent.
     */
    fun nativeAutoLogin(myCcoSiteNo: String, myClntAkInf: String, myRnwTkn: String, myAutoLgnRgDtti: String, deviceId: String, userId: String,
                        rspC: String, rspDtc: String, onlCno: String, acesTkn: String, rnwTkn: String, ssoTkn: String, osType: String, appVersion: String) {

        Logger.error("CheckLogic", "IntroWebviewFragment >> nativeAutoLogin () -start ")

        // Dropping the old handler's pending messages stops an earlier argument set from firing
        // after the new one.
        autoLoginHandler?.removeCallbacksAndMessages(null)
        autoLoginHandler = AutoLoginHandler(myCcoSiteNo, myClntAkInf, myRnwTkn, myAutoLgnRgDtti, deviceId, userId, this,
                                            rspC, rspDtc, onlCno, acesTkn, rnwTkn, ssoTkn, osType, appVersion, Looper.getMainLooper())

        autoLoginHandler?.sendEmptyMessageDelayed(0, 0)
    }

    fun newAutoLogin(myCcoSiteNo: String, myClntAkInf: String, myRnwTkn: String, myAutoLgnRgDtti: String, deviceId: String, userId: String) {
        this.myCcoSiteNo = myCcoSiteNo
        this.myClntAkInf = myClntAkInf
        this.myRnwTkn = myRnwTkn
        this.myAutoLgnRgDtti = myAutoLgnRgDtti
        this.deviceId = deviceId
        this.userId = userId


        Logger.error("CheckLogic", "IntroWebviewFragment >> newAutoLogin() - myCcoSiteNo:$myCcoSiteNo,  myClntAkInf:***, myRnwTkn:***, myAutoLgnRgDtti:$myAutoLgnRgDtti, deviceId:$deviceId, userId:$userId")

        if( messageHandler == null) {
            createMessageHandler()
        }
        // If a page finish happens while pageLoaded is false, a second message is posted, so one
        // call can reach the page more than once.
        messageHandler?.sendEmptyMessageDelayed(0, 500)
    }

    override fun onPageLoadingStarted(view: HybridWebView, url: String) {}

    /**
     * Does the same dispatch as WebviewClientClass.onPageFinished, except that autoLoginHandler
     * waits 100 ms here instead of 0.
     */
    override fun onPageLoadingEnded(view: HybridWebView, url: String, errCode: Int, description: String?) {
        if (!pageLoaded) {
            pageLoaded = true
            messageHandler?.sendEmptyMessageDelayed(0, 100 )
            autoLoginHandler?.sendEmptyMessageDelayed(0, 100)
        }
    }


    // fragment의 뷰를 생성할 때 호출 되는 메소드
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(LayoutRes.fragment_webview, container, false)

        initWebview()

        // introActivity stays uninitialized when the host is some other activity, and reading it
        // then throws.
        if (activity is IntroActivity) {
            introActivity = activity as IntroActivity
        }

        return fragmentView
    }

    fun createMessageHandler() {
        // The fields are read when the message runs, so values set by a later newAutoLogin call
        // before that point are the ones sent.
        messageHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {

                if (msg.what == 0) {

                    Logger.error("CheckLogic", "IntroWebviewFragment >> handlerForMessage() - myCcoSiteNo:$myCcoSiteNo,  myClntAkInf:***, myRnwTkn:***, myAutoLgnRgDtti:$myAutoLgnRgDtti, deviceId:$deviceId, userId:$userId")

                    webView?.getRequestToWebHandler()?.newAutoLogin(myCcoSiteNo, myClntAkInf, myRnwTkn, myAutoLgnRgDtti, deviceId, userId);
                    pageLoaded = false
                }
            }
        }
    }
}
