/*
 * Hosts the app's main HybridWebView inside a fragment and routes its navigation, permissions and
 * page events to the Android side. A URL reaches the page by a fixed path: the view model's
 * urlLiveData feeds urlObserver, which calls webView.loadUrl, and loadUrl and the link handlers
 * all go through that path. WebviewClientClass chooses which links leave the WebView as intents
 * and which load in it, and turns page start, finish and error events into MainActivity's loading
 * indicator. WebviewChromeClient covers pop-up windows, geolocation, camera capture and file
 * picking. Runtime permission and chooser results come back through onRequestPermissionsResult and
 * onActivityResult, keyed by request codes 34962, 34963 and 34964.
 */
package kr.co.garletia.present.main

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.provider.Settings
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kr.co.garletia.domain.utils.Utility
import kr.co.garletia.present.advertisement.AdType
import kr.co.garletia.present.dialogs.CustomConfirmDialog
import kr.co.garletia.present.webview.HybridWebView
import kr.co.garletia.repository.K7Application
import app.brivatia.Logger
import app.res.IdRes
import app.res.LayoutRes
import java.net.URISyntaxException
import java.util.Date

/**
 * Also registered as the page listener of the HybridWebView, and stored in K7Application as both
 * the current and the main fragment.
 */
class MainFragment : Fragment(), HybridWebView.PageEventListener {

    private lateinit var mainFragmentViewModel: MainFragmentViewModel
    lateinit var webView: HybridWebView
    private lateinit var browserRoot: View

    companion object {
        /**
         * Kept in the companion object, so one pending request and one file callback are shared by
         * every instance of this fragment, and a newer one replaces an older one that was never
         * answered.
         */
        private var pendingPermissionRequest: PermissionRequest? = null
        private var pendingFileCallback: ValueCallback<Array<Uri>>? = null

        fun storePermissionRequest(request: PermissionRequest?) {
            pendingPermissionRequest = request
        }

        fun storeFileCallback(callback: ValueCallback<Array<Uri>>?) {
            pendingFileCallback = callback
        }
    }

    private var callbackTabOnClose : String?= null
    private var callbackIdOnClose : String?= null
    private var pendingGeoOrigin : String? = null
    private var pendingGeoCallback : GeolocationPermissions.Callback? = null
    /**
     * Argument keys read in onCreateView: a start URL plus two values held for when the view
     * closes.
     */
    private val startUrlKey = "BundleKey_StartUrl"
    private val callbackTabKey = "BundleKey_CallbackTabOnClose"
    private val callbackIdKey = "BundleKey_CallbackIdOnClose"

    /**
     * Holds one observer instance so the same object that observeForever registers can be removed
     * in onDestroyView.
     */
    private val urlObserver = Observer<String> { url ->
        loadUrlIfNotEmpty(url)
    }

    /**
     * Empty URLs are skipped, and any exception thrown by loadUrl is caught and ignored. It reads
     * the webView field at call time, so after a renderer-crash swap it loads into the replacement
     * view.
     */
    private fun loadUrlIfNotEmpty(url: String) {
        try {
            url.takeIf { it.isNotEmpty() }?.let {
                webView.loadUrl(it)
            }
        } catch (e: Exception) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The view model and webView must be set before observeForever, because LiveData hands an
        // observer its current value right away and urlObserver then calls webView.loadUrl.
        mainFragmentViewModel = ViewModelProvider(this)[MainFragmentViewModel::class.java]
        val view = inflater.inflate(LayoutRes.fragment_mywebview, container, false)
        webView = view.findViewById(IdRes.browser)
        browserRoot = view.findViewById(IdRes.browser_root)

        // observeForever keeps delivering URLs whatever the lifecycle state is, until
        // onDestroyView removes the observer.
        mainFragmentViewModel.urlLiveData.observeForever(urlObserver)
        getWebView().setParentFragment(this)

        // 전달받은 arguments 처리
        arguments?.apply {
            // The start URL goes into the view model instead of straight into the WebView, so it
            // takes the same observer path as every other load.
            getString(startUrlKey, null)?.let { mainFragmentViewModel.setUrl(it) }
            callbackTabOnClose = getString(callbackTabKey, null)
            callbackIdOnClose = getString(callbackIdKey, null)
        }

        // Configures settings and clients on the same view that was just attached to this
        // fragment.
        initWebView(getWebView())
        K7Application.getInstance().setCurrentFragment(this)
        K7Application.getInstance().setMainFragment(this)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the forever-observer so no further URL changes reach a WebView whose view is
        // gone.
        mainFragmentViewModel.urlLiveData.removeObserver(urlObserver)
    }

    /**
     * Public entry point for loads; it only sets the view model value, and urlObserver performs
     * the actual load.
     */
    fun loadUrl(url: String) {
        Logger.debug("MainFragment", "setUrl() - url : ${url} ")
        mainFragmentViewModel.setUrl(url)
    }

    /**
     * Opens this app's system settings details page so the user can grant a denied permission by
     * hand.
     */
    inner class SettingsOpenListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", K7Application.getInstance().getPackageName(), null)
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    /**
     * Cancel button of the permission dialog; it takes no action.
     */
    class SettingsCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {}
    }

    /**
     * Swaps in the WebView that replaces one whose renderer died; getWebView, urlObserver and the
     * notify calls all use this field afterwards.
     */
    fun setWebView2(view: HybridWebView) {
        webView = view
    }

    /**
     * Replaces the container that onRenderProcessGone removes views from and adds views to.
     */
    fun setBrowserRoot(view: View) {
        browserRoot = view
    }

    /**
     * Only "camera" chooses the camera text; anything else, including null and the default
     * "location", shows the location text.
     */
    fun showPermissionDialog(type: String? = "location") {
        val message =
            if (type == "camera") {
                "카메라 및 갤러리 사용을 위한 사진 접근 권한 설정이 필요합니다."
            } else {
                "위치 정보를 사용하기 위하여 위치정보 접근 권한 설정이 필요합니다."
            }

        CustomConfirmDialog.show(
            getContext(),
            message,
            "설정",
            SettingsOpenListener(),
            "취소",
            SettingsCancelListener()
        )
    }

    fun syncAuthorization() {
        Logger.debug("MainFragment", "syncAuthorization() ")

        // Skips the call before the fragment reaches CREATED, and when no WebView has been
        // assigned yet.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) return
        if (!::webView.isInitialized) return

        val requestToWebHandler = getWebView().requestToWebHandler
        requestToWebHandler?.appLoginCheck()
        // Marking the deep link as handled here stops onPageFinished from sending the main
        // activity's deep-link actions later.
        deepLinkHandled = true
    }

    /**
     * Once true, it stays true for this instance, so deep-link actions go to the page at most once
     * per fragment.
     */
    private var deepLinkHandled : Boolean = false

    /**
     * The listener's start and end events drive the same show/hide loading calls that the
     * WebViewClient uses.
     */
    override fun onPageLoadingStarted(view: HybridWebView?, url: String?) {
        notifyPageStarted()
    }

    /**
     * Hides the loading indicator whatever the error code is, including on a normal finish.
     */
    override fun onPageLoadingEnded(view: HybridWebView?, url: String?, errorCode: Int, description: String?) {
        notifyLoadFailure()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.debug("MainFragment", "onActivityResult() - requestCode : $requestCode / resultCode : $resultCode ")
        // 34964 is the code onShowFileChooser starts the picker with.
        if (requestCode == 34964) {
            if (resultCode == Activity.RESULT_OK) {
                // parseResult turns the returned Intent into the Uri array the page's file input
                // expects; clearing the field afterwards keeps a later result from reaching a
                // stale callback.
                pendingFileCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
                pendingFileCallback = null
            } else {
                // A cancelled or failed pick still answers the callback with null, which lets the
                // page open the chooser again.
                pendingFileCallback?.onReceiveValue(null)
                pendingFileCallback = null
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Keeps its own Activity reference; notifyLoadFailure, notifyPageStarted and reloadPage
        // read this private field, and it is null outside attach and detach.
        if (context is Activity) {
            activity = context
        }
    }

    private var activity: Activity? = null

    override fun onDetach() {
        super.onDetach()
        activity = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        Logger.debug("MainFragment", "onRequestPermissionsResult() - requestCode : $requestCode / permissions.size : ${permissions.size} ")
        for (p in permissions) {
            Logger.debug("MainFragment", "onRequestPermissionsResult() - p : $p ")
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Location result: every entry must be granted, and the saved geolocation callback is
        // answered with that outcome and not retained.
        if (requestCode == 34962) {
            val isGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }

            pendingGeoOrigin?.let { origin ->
                pendingGeoCallback?.invoke(origin, isGranted, false)
            }
            // Both pending fields are cleared, whatever the outcome, so a callback is answered at
            // most once.
            pendingGeoOrigin = null
            pendingGeoCallback = null

            // A denial points the user to settings through the location dialog.
            if (!isGranted) showPermissionDialog()
        }

        // 34963 is the camera request made by onPermissionRequest when CAMERA was not yet granted.
        if (requestCode == 34963) {
            val isGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            Logger.debug("MainFragment", "onRequestPermissionsResult() - isGranted : $isGranted ")

            // On denial, the saved WebView request is refused and the user is shown the camera
            // settings dialog.
            if (!isGranted) {
                pendingPermissionRequest?.deny()
                showPermissionDialog("camera")
                return
            }

            Toast.makeText(getContext(), "카메라 권한 허용 완료!", Toast.LENGTH_SHORT).show()

            // Once the OS grants CAMERA, the stored WebView request is answered here. Only video
            // capture is granted, even when other resources were listed alongside it.
            pendingPermissionRequest?.let { request ->
                val requestedResources = request.resources
                Logger.debug("MainFragment", "onRequestPermissionsResult() - requestedResources : $requestedResources ")
                requestedResources?.let {
                    for (r in it) {
                        Logger.debug("MainFragment", "onRequestPermissionsResult() - r : $r ")
                        if (r == PermissionRequest.RESOURCE_VIDEO_CAPTURE) {
                            pendingPermissionRequest!!.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                            return
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Re-registers as the current fragment each time it resumes, since another screen may have
        // taken that slot while this one was paused.
        K7Application.getInstance().setCurrentFragment(this)
    }

    /**
     * The public webView property already produces a JVM getter named getWebView, so this function
     * needs a different JVM name to avoid a signature clash.
     */
    @JvmName("webViewOf")
    fun getWebView(): HybridWebView = webView

    /**
     * Also reapplied to the fresh HybridWebView created after a renderer crash, so both views get
     * the same settings and clients.
     */
    fun initWebView(view: WebView) {
        view.webChromeClient = object : WebChromeClient() {}
        view.settings.javaScriptEnabled = true
        // With multiple windows enabled, window.open and target=_blank go through
        // WebviewChromeClient.onCreateWindow.
        view.settings.setSupportMultipleWindows(true)

        // 자바스크립트가 window.open() 메소드를 자동으로 열기 위한 설정
        view.settings.javaScriptCanOpenWindowsAutomatically = true

        // Overview mode with a wide viewport fits pages that declare no viewport to the screen
        // width.
        view.settings.loadWithOverviewMode = true
        view.settings.useWideViewPort = true

        view.settings.setSupportZoom(true)
        view.settings.builtInZoomControls = true
        view.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        val apiLevel = Build.VERSION.SDK_INT

        view.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK

        view.settings.domStorageEnabled = true
        view.settings.displayZoomControls = true

        // The safe browsing setting exists only from API 26 (O).
        if (apiLevel >= Build.VERSION_CODES.O) {
            view.settings.safeBrowsingEnabled = true
        }

        view.settings.allowContentAccess = true
        // Geolocation requests from pages reach onGeolocationPermissionsShowPrompt only when this
        // is enabled.
        view.settings.setGeolocationEnabled(true)
        view.settings.allowFileAccess = true

        // Clients are set last; the chrome client set here replaces the bare one set at the top.
        view.webViewClient = WebviewClientClass()

        view.webChromeClient = WebviewChromeClient()
    }

    /**
     * Inner class, so it can reach the fragment's permission calls, dialogs and startActivity.
     */
    inner class WebviewChromeClient : WebChromeClient() {

        /**
         * Creates a child WebView for the page's new-window request, but any navigation in it is
         * loaded into the opening view, so pop-up content appears in the main WebView.
         */
        override fun onCreateWindow(
            view: WebView,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message
        ): Boolean {

            val newWebView = WebView(K7Application.getInstance().getMainActivity())
            view.addView(newWebView)

            // Returning true cancels the child's own navigation after the URL has been handed to
            // the opener.
            newWebView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(webView: WebView?, request: WebResourceRequest?): Boolean {
                    request?.url?.let { view.loadUrl(it.toString()) }
                    return true
                }
            }
            // The new view is passed back through the WebViewTransport in resultMsg, and
            // sendToTarget finishes the handshake; returning true tells WebView a window was
            // created.
            val transport =
                resultMsg.obj as WebView.WebViewTransport
            transport.webView = newWebView
            resultMsg.sendToTarget()
            return true
        }

        override fun onCloseWindow(window: WebView) {
            super.onCloseWindow(window)
        }

        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
            super.onGeolocationPermissionsShowPrompt(origin, callback)

            // Both fine and coarse location must already be granted before the origin is allowed.
            val hasFine = ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            val hasCoarse = ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            val isGranted = hasFine && hasCoarse
            val shouldShowRationale = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) ||
                    shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)

            when {
                isGranted -> {
                    // The third argument false means the decision is not remembered, so each new
                    // page request prompts again.
                    callback?.invoke(origin, true, false)
                }
                shouldShowRationale -> {
                    // The origin is denied at once in this branch and in the next; any later grant
                    // only applies to a following request.
                    callback?.invoke(origin, false, false)
                    // 이전에 거부된 경우: 설정 화면으로 안내
                    CustomConfirmDialog.show(
                        getContext(),
                        "위치 정보를 사용하기 위하여 위치정보 접근 권한 설정이 필요합니다.",
                        "설정",
                        DialogInterface.OnClickListener { dialog, which ->
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", requireContext().packageName, null))
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        },
                        "취소",
                        DialogInterface.OnClickListener { dialog, which ->}
                    )
                }
                else -> {
                    // Covers both the first request and "don't ask again"; both end in the
                    // settings dialog, not a system prompt.
                    callback?.invoke(origin, false, false)
                    // 처음 요청이거나 "다시 묻지 않음" 선택한 경우
                    showPermissionDialog()
                }
            }
        }

        /**
         * The request is stored first, because when CAMERA is missing the answer only comes later
         * in onRequestPermissionsResult with code 34963.
         */
        override fun onPermissionRequest(request: PermissionRequest?) {
            val s = request?.resources?.get(0)
            val i = request?.resources?.size
            Logger.debug("MainFragment", "WebviewChromeClient >> onPermissionRequest() - request : $i  / $s")

            if (request?.resources?.isNotEmpty() == true) {
                request?.resources?.let {
                    for (rr in it) {
                        Logger.debug("MainFragment", "WebviewChromeClient >> onPermissionRequest() - rr : $rr ")
                    }
                }
            }

            storePermissionRequest(request)

            val nPermission = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
            Logger.debug("MainFragment", "WebviewChromeClient >> onPermissionRequest() - nPermission : $nPermission ")

            // Without CAMERA, the system prompt is shown; with it, video capture is granted right
            // away.
            if (nPermission != PackageManager.PERMISSION_GRANTED) {
                val permissions = arrayOf(Manifest.permission.CAMERA)
                requestPermissions(permissions, 34963)  // 권한 요청
            } else {
                val resources: Array<String>? = request?.resources
                resources?.let {
                    for (r in it) {
                        Logger.debug("MainFragment", "WebviewChromeClient >> onPermissionRequest() - : $r ")
                        // Only RESOURCE_VIDEO_CAPTURE is granted, and the loop stops at the first
                        // match.
                        if (r == PermissionRequest.RESOURCE_VIDEO_CAPTURE) {
                            request?.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                            return
                        }
                    }
                }
            }
        }

        /**
         * Returning true tells WebView this method will answer filePathCallback, which
         * onActivityResult does under code 34964.
         */
        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
            Logger.debug("MainFragment", "WebviewChromeClient >> onShowFileChooser() ")

            storeFileCallback(filePathCallback)
            // GET_CONTENT with CATEGORY_OPENABLE and an image MIME type limits the picker to
            // images that can be opened as streams.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.setType("image/*")
            startActivityForResult(Intent.createChooser(intent, "Select picture"), 34964)
            return true
        }
    }

    /**
     * Reloads the current page, then tells MainActivity that the WebView reloaded.
     */
    fun reloadPage() {
        getWebView().reload()
        val activity = activity
        try {
            (activity as MainActivity).onWebViewReloaded()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * Decides which links leave the WebView, and maps page events to the loading indicator and
     * one-time page actions.
     */
    inner class WebviewClientClass : WebViewClient() {

        override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
            return super.shouldOverrideKeyEvent(view, event)
        }

        /**
         * The fragment's current WebView URL is preferred over the crashed view's URL when the
         * replacement page is loaded.
         */
        override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail): Boolean {
            val viewOrigin = view?.url             // 크래시 난 WebView의 URL
            val webView = getWebView()
            val origin = webView.url

            Logger.debug("MainFragment", "onRenderProcessGone() - view.url : $viewOrigin / webView.url : $origin ")

            // The view whose renderer is gone can't render again: a new one takes its place and
            // loads the page that it showed.
            CoroutineScope(Dispatchers.Main).launch {
                // The new view keeps the old view's id so lookups by id still find it.
                val newWebView = HybridWebView(requireContext()).apply { id = webView.id }
                (browserRoot as ViewGroup).removeView(webView)
                webView.destroy()
                (browserRoot as ViewGroup).addView(newWebView, 0, webView.layoutParams)
                setWebView2(newWebView)
                newWebView.setParentFragment(this@MainFragment)
                // The swap happens before initWebView, so the fragment field, parent link and
                // clients all point at the new view before it loads.
                initWebView(newWebView)
                (origin ?: viewOrigin)?.let { newWebView.loadUrl(it) }
                (activity as? MainActivity)?.onWebViewReloaded()
            }
            return true // ✅ 반드시 true 반환
        }

        /**
         * Runs when the main URL's content first becomes visible, which is where the one-time page
         * flags are reset.
         */
        override fun onPageCommitVisible(view: WebView?, url: String?) {
            super.onPageCommitVisible(view, url)

            if (url != null && url == Utility.mainUrl) {
                Utility.putBoolean("firstSeen", false)
                Utility.putBoolean("main.do", false)   // 최초 진입을 알리는 플래그

                // A null or empty remote bypass string skips the call; otherwise it is passed to
                // the page once.
                val remoteBypass = K7Application.getInstance().getRemoteBypass()
                if (remoteBypass == null || remoteBypass.isEmpty()) return

                val requestToWebHandler = getWebView().requestToWebHandler
                requestToWebHandler?.bypassJavascript(K7Application.getInstance().getRemoteBypass())
                // Clearing it to an empty string keeps later visits to the main page from running
                // the same bypass again.
                K7Application.getInstance().setRemoteBypass("")
            }
        }

        /**
         * Records when loading finished, flushes cookies, and handles session resets, deep links
         * and history for the main page.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            StringBuilder().append("MainFragment >> onPageFinished = url : ").append(url)
                .append(" ")
            val build = Build.VERSION.SDK_INT
            // Sets the end time in milliseconds since the epoch.
            Utility.endMillis = Date().getTime()

            // The cookie flush is only called on API 26 and above.
            if (build >= Build.VERSION_CODES.O) {
                Utility.flushCookies()
            }

            val deepLink = K7Application.getInstance().getDeepLinkValue()
            // With no pending deep-link value, the loading indicator is hidden; otherwise it stays
            // shown.
            if (deepLink == null || deepLink.isEmpty()) {
                notifyLoadFailure()
            } else {
                val targetUrl = K7Application.getInstance().getDeepLinkValue()
                StringBuilder().append("LoginCheck >> onPageFinished() - targetUrl : ").append(
                    targetUrl
                ).append(" ")
            }

            // A finished resetSession URL redirects to the main URL and returns early, so
            // deep-link dispatch and the history clear wait for the main page's own finish.
            if (url != null && url.contains("api/resetSession")) {
                view?.loadUrl(Utility.mainUrl)
                return
            }

            // Deep-link actions come from the main activity and are sent only when the array has
            // at least one entry and none was handled before.
            if (K7Application.getInstance().hasMainActivity()) {
                val deepLinkAction = K7Application.getInstance().getMainActivity().getDeepLinkActions()

                // Debug
                StringBuilder().append("onPageFinished() - deepLinkAction : ").append(deepLinkAction).append(" ")
                val length = deepLinkAction.length()
                StringBuilder().append("onPageFinished() - deepLinkAction dynamicLinkJsonArray : ").append(length).append(" / ").append(deepLinkAction).append(" ")

                if (!deepLinkHandled) {
                    if (deepLinkAction.length() > 0) {
                        // The handler is taken from the main fragment that K7Application holds,
                        // not from this instance.
                        val requestToWebHandler = K7Application.getInstance().getMainFragment().getWebView().requestToWebHandler
                        requestToWebHandler?.deepLinkAction(deepLinkAction)
                        deepLinkHandled = true
                    }
                }
            }

            // Clearing history on the main page stops Back from returning to pages loaded before
            // it.
            if (url != null && (url == Utility.mainUrl)) {
                view?.clearHistory()
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            // Marks entry to the main page; onPageCommitVisible sets the flag back to false once
            // the page is visible.
            if (url != null && url == Utility.mainUrl) {
                Utility.putBoolean("main.do", true)   // 최초 진입을 알리는 플래그
            }

            notifyPageStarted()

        }

        /**
         * The network error and the HTTP error callback both only hide the loading indicator.
         */
        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            notifyLoadFailure()
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
            notifyLoadFailure()
        }

        /**
         * Every branch returns true, except the nidlogin parse failure; links the WebView should
         * show are sent through the view model and loaded by urlObserver.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

            Logger.debug("MainFragment", "request?.url.toString() : ${request?.url} ")

            val scheme = request?.url?.scheme
            Logger.debug("MainFragment", "request?.url?.scheme : $scheme ")

            when( request?.url?.scheme ) {
                "intent" -> {
                    try {
                        // URI_INTENT_SCHEME reads the intent: URI into an Intent with its package,
                        // scheme and extras.
                        val intent = Intent.parseUri(request.url.toString(), Intent.URI_INTENT_SCHEME)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        // With the component and selector cleared and BROWSABLE added, only
                        // activities that accept browsable intents can resolve it.
                        intent.component = null
                        intent.selector = null
                        Logger.debug("MainFragment", "ACTIVITY: " + intent.scheme)

                        // If no installed app can handle it, the store page opens for a package
                        // chosen from a small scheme table or from the intent's own package.
                        if (intent.resolveActivity(K7Application.getInstance().packageManager) != null) {
                            startActivity(intent)
                            return true
                        }
                        var packageName = when(intent.scheme) {
                            "kakaolink" -> "com.kakao.talk"
                            "storylink" -> "com.kakao.story"
                            "lmslpay" -> "com.lottemembers.android"
                            else -> intent.`package`
                        }
                        if (packageName != null) {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                            return true
                        }
                        // Next fallback: the page's browser_fallback_url, but only when its scheme
                        // is http or https, loaded back in this WebView.
                        val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                        if (fallbackUrl != null && Uri.parse(fallbackUrl).scheme?.lowercase() in listOf("http", "https")) {
                            mainFragmentViewModel.setUrl(fallbackUrl)
                            Logger.debug("MainFragment", "FALLBACK: $fallbackUrl")
                            return true
                        }

                        Logger.error("MainFragment", "Could not parse anythings")
                    } catch (e: URISyntaxException) {
                        Logger.errorWithThrowable("MainFragment", "Invalid intent request", e)
                    }
                }
                "market" -> {
                    // market: links go straight to whatever app handles them.
                    startActivity(Intent(Intent.ACTION_VIEW, request?.url))
                    return true
                }
                "tel" -> {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    val intent = Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse(request.url.toString())
                    )
                    startActivity(intent)
                    return true
                }
                "nidlogin" -> {
                    val urlString = request.url.toString()
                    var intent: Intent
                    try {
                        intent = Intent.parseUri(urlString, Intent.URI_INTENT_SCHEME)
                    } catch (e: URISyntaxException) {
                        val errorMessage = e.message
                        StringBuilder().append("[error] Bad request uri format : [").append(urlString)
                            .append("] =").append(errorMessage)
                        // Returning false after a bad URI lets the WebView handle the link itself.
                        return false
                    }

                    // With no resolvable app, the store is searched by the intent's package; if
                    // there is no package either, nothing is started but true is still returned.
                    val activityInfo = context?.packageManager?.resolveActivity(intent, 0)

                    if (activityInfo == null) {
                        val packageName = intent.`package`
                        if (packageName != null) {
                            val storeIntent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://search?q=pname:$packageName")
                            )
                            startActivity(storeIntent)
                        }
                    } else {
                        // When an app is found, a plain VIEW of the intent's data string is
                        // started instead of the parsed intent.
                        val uri = Uri.parse(intent.dataString)
                        val startVIEW = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(startVIEW)
                    }
                    return true
                }
                "command" -> {
                    when {
                        request.url.host == "close_view" -> {
                            val mUrl = Utility.mainUrl
                            loadUrl(mUrl)
                            return true
                        }
                        // The ad is shown only when the url query parameter equals "startGame" and
                        // the current activity is MainActivity.
                        request.url.host == "show_ad" -> {
                            val addKind = request.url?.getQueryParameter("url").toString()
                            if (addKind == "startGame") {
                                val activity = K7Application.getInstance().getCurrentActivity()
                                if (activity is MainActivity) {
                                    activity?.showAd(AdType.MINI_GAME)
                                }
                            }
                            return true
                        }
                        request.url.host == "close_view" -> {
                            val activity = K7Application.getInstance().getCurrentActivity()
                            if (activity is MainActivity) {
                                activity?.closeView()
                            }
                            return true
                        }
                        request.url.host == "goto_outerWebPage" -> {
                            val outerUrl = request.url?.getQueryParameter("link").toString()
                            val uri = Uri.parse(outerUrl)
                            val url = if (!(outerUrl.startsWith("http://") || outerUrl.startsWith("https://"))) {
                                                            Uri.parse("http://" + outerUrl)
                                                        } else {
                                                            uri
                                                        }

                            startActivity(Intent(Intent.ACTION_VIEW, url))
                            return true
                        }
                    }
                }
                else -> {
                    // Other schemes, such as http and https, are cancelled here and loaded again
                    // through the view model, so the loading indicator shows first.
                    request?.url?.let { uri ->
                        val newUrl = uri.toString()
                        notifyPageStarted()
                        mainFragmentViewModel.setUrl(newUrl)
                    }
                    return true
                }
            }

            // Reached by intent links that nothing handled and by command hosts not matched above;
            // their URL is handed to the view model like any other.
            request?.url?.let { uri ->
                val newUrl = uri.toString()
                notifyPageStarted()
                mainFragmentViewModel.setUrl(newUrl)
            }
            return true
        }
    }

    /**
     * Only hides the loading indicator; it does nothing when the fragment is detached or its
     * activity is not MainActivity.
     */
    fun notifyLoadFailure() {
        (activity as? MainActivity)?.hideLoading()
    }

    /**
     * Shows MainActivity's loading indicator under the same conditions as notifyLoadFailure.
     */
    fun notifyPageStarted() {
        (activity as? MainActivity)?.showLoading()
    }
}
