/*
 * Runs the app's start-up screen: an inspection through AppInspectTask, a maintenance-window
 * check, the common-settings request, version and consent handling, a first-run tutorial and an
 * optional automatic login, ending with the activity closing itself with RESULT_OK. Control moves
 * through callbacks and view-model observers, not one call chain. resetSession starts the
 * inspection and the system check, onSuccess leads to onAuthSucceeded, the pushData observer calls
 * getIntroCommonSettings, and the settingsData observer runs goAppVersionCheck and
 * goAppSettingsCheck. Each of those two sets its own flag and calls goShowTutorial, which goes on
 * only once both are set. Boolean flags written through Utility.putBoolean mark which step is
 * running, and isStopProcess makes the observers and finishIntro return without acting.
 */
package kr.co.garletia.present.intro

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.firebase.crashlytics.CustomKeysAndValues
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorroza.ims.SsoAppLibrary

import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.res.DrawableRes
import app.res.IdRes
import app.res.LayoutRes
import res.StringRes
import app.auth.ApiResponse
import app.auth.CardPageItem
import app.auth.IntroCommonSettingsInfo
import app.auth.MemberInfo
import app.analytics.TrackerManager
import config.AppConst
import app.brivatia.Logger
import app.brivatia.formatDate
import storage.AppInfo
import storage.PushSettings
import storage.StorageManager
import storage.DeviceIdProvider
import login.LoginManager
import push.PushAlertInfo
import dialogs.InfoDialog
import dialogs.MarketingAgreeDialog
import dialogs.UpdateDialog
import dialogs.PushMarketingDialog
import kr.co.garletia.domain.utils.Utility
import kr.co.garletia.present.BaseActivity
import kr.co.garletia.present.barcode.CardIndicatorAdapter
import kr.co.garletia.present.dialogs.CustomConfirmDialog
import kr.co.garletia.repository.K7Application
import android.content.DialogInterface
import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter
import app.auth.UserInfo

class IntroActivity : BaseActivity(), AppInspectTask.InspectListener {

    private var startTime = 0L
    /**
     * When true, the observers and finishIntro return at once. onCreate sets it back to false.
     */
    private var isStopProcess = false

    private lateinit var dummyView : View
    private lateinit var tvClose: TextView
    private lateinit var imageView : ImageView
    /**
     * The fragment attached in onCreate. Both the web and the native auto-login paths pass their
     * login data to this instance.
     */
    private lateinit var webviewFragment : IntroWebviewFragment
    private var isAppVersionChecked = false
    private var isAppSettingsChecked = false
    /**
     * Counts the network error dialogs opened by onNetworkError.
     */
    private var networkErrorCount = 0
    /**
     * Counts failed push-consent attempts. onPushNetworkError stops retrying when this reaches
     * three.
     */
    private var pushErrorCount = 0

    private val logTag = "IntroActivity"
    /**
     * Defaults to 500. It is replaced by the server's delayTime when the settings response
     * includes a loading image.
     */
    private var delayAppLoadingImage = 500

    /**
     * Built on first use with a factory that gets this activity and the application. The first use
     * is observeNetworkError in onCreate.
     */
    private val introViewModel by lazy { ViewModelProvider(this, IntroViewModel.IntroViewModelFactory(this, application)).get(IntroViewModel::class.java) }

    private var paramMap = HashMap<String, Any>()

    override fun onCreate(savedInstanceState: Bundle?) {

        Logger.debug("CheckLogic", "${logTag} >> onCreate() ")

        // Set before super.onCreate, so the flag is already raised while the base class
        // initialises. finishIntro clears it.
        setUtilityFlag("finishIntro", true)
        super.onCreate(savedInstanceState)

        // Registers this instance on the application and resets the remote bypass to an empty
        // string before any start-up request is made.
        K7Application.getInstance().introActivity = this
        K7Application.getInstance().setRemoteBypass("")
        mContext = this@IntroActivity
        isStopProcess = false

        sendScreenViewLog()

        setContentView(LayoutRes.activity_intro)


        this.imageView = findViewById(IdRes.imageView)
        this.webviewFragment = IntroWebviewFragment()

        // The web view fragment is attached here. Its container is hidden just below until
        // showWebviewHidingImage reveals it.
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(IdRes.intro_webview, webviewFragment)
        ft.commit()

        //로그인 처리 중에는 웹뷰를 숨김
        findViewById<View>(IdRes.intro_webview).visibility = View.GONE

        //웹뷰 세션 초기화
        StorageManager.getOrCreate().removeData("Dataname_WebSession_sec")

        startTime = 0L

        // The network error observer is attached first, so it is already in place when
        // resetSession sends the first requests.
        observeNetworkError()
        resetSession()
    }

    /**
     * 로딩 이미지 표시 결과를 받는 Glide 리스너
     */
    class ImageLoadListener : RequestListener<Drawable?> {
        private lateinit var activity: IntroActivity
        private lateinit var view: ImageView

        constructor(activity: IntroActivity, view: ImageView) {
            this.activity = activity
            this.view = view
        }

        /**
         * A drawable that arrives only makes the background visible. Returning false lets Glide go
         * on and put the drawable into the target itself.
         */
        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable?>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            if (resource != null) {
                Logger.debug("CheckLogic", " ImageLoadListener - onResourceReady() - 이미지 있음 ")
                view.visibility = View.VISIBLE
            }
            return false
        }

        /**
         * A failed load is only logged. The background stays visible, as the caller set it before
         * loading.
         */
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable?>?,
            isFirstResource: Boolean
        ): Boolean {
            Logger.debug("CheckLogic", " ImageLoadListener - onLoadFailed() - 이미지 없음 ")
            return false
        }
    }

    /**
     * Tutorial 사용 ViewPager Adapter
     */
    class TutorialPagerAdapter(context: Context) : PagerAdapter() {
        /**
         * Five drawable IDs, one per page. getCount returns this size, so pages run from index 0
         * to 4.
         */
        private var context: Context?=null
        private var tutorialImageIds: IntArray? = null
        private var onNextListener: (() -> Unit)? = null

        init {
            this.context = context
            this.tutorialImageIds = intArrayOf(
                DrawableRes.img_tutorial_1,
                DrawableRes.img_tutorial_2,
                DrawableRes.img_tutorial_3,
                DrawableRes.img_tutorial_4,
                DrawableRes.img_tutorial_5
            )
        }

        /* Next 버튼 클릭 설정 */
        fun setOnNextListener(listener: () -> Unit) {
            // Called by btnNext on any page. IntroActivity uses it to move to the next page or, on
            // the last page, to open the consent dialog.
            this.onNextListener = listener
        }

        override fun getCount(): Int {
            return tutorialImageIds!!.size
        }

        override fun isViewFromObject(
            pager: View,
            `object`: Any
        ): Boolean {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return pager === `object`
        }

        override fun instantiateItem(
            container: ViewGroup,
            position: Int
        ): Any {
            val inflater =
                container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(LayoutRes.layout_tutorial, container, false)
            val tvTitle = view.findViewById<TextView>(IdRes.tv_title)
            val tvSubTitle = view.findViewById<TextView>(IdRes.tv_sub_title)
            val tvContent = view.findViewById<TextView>(IdRes.tv_content)
            val imageView = view.findViewById<ImageView>(IdRes.ivTutorial)
            imageView.setImageResource(tutorialImageIds!![position])
            // The bottom layout is visible only on the last page, index 4.
            view.findViewById<View>(IdRes.layoutBottom).visibility =
                if (position == 4) View.VISIBLE else View.GONE
            view.findViewById<TextView>(IdRes.btnNext)
                .setOnClickListener(View.OnClickListener { v: View? ->
                    if (onNextListener != null) {
                        onNextListener!!.invoke()
                    }
                })

            //최상위-마진
            val params = tvTitle.layoutParams as ViewGroup.MarginLayoutParams
            // The last page gets a 56 dp top margin on its title and the others get 86 dp. The
            // params are assigned back to the view so the new margin is applied.
            if (position == 4) {
                params.setMargins(0,Utility.dpToPx(56),0,0)
                tvTitle.layoutParams = params
                tvTitle.text = "결제 적립을 한번에"
                tvSubTitle.setText("통합바코드")
                tvContent.setText("바코드 스캔으로 적립 / 할인 / 쿠폰 / 결제까지\n한번에 이용 가능!")
            }  else {
                when (position) {
                    0 -> {
                        tvTitle.text = "내가 원하는 상품 조회하는"
                        tvSubTitle.setText("재고 찾기")
                        tvContent.setText("꼭 갖고 싶은 상품을\n전국 해피마트 매장에서 미리 찾고 픽업!")
                    }
                    1 -> {
                        tvTitle.text = "언제 어디서든 편하게"
                        tvSubTitle.setText("빠르고 쉬운 예약 서비스")
                        tvContent.setText("품절 전 미리 주문하는 사전예약,\n전국 어디든 택배 예약 등 다양한 서비스 제공!")
                    }
                    2 -> {
                        tvTitle.text = "필요할 때 꺼내 쓰는"
                        tvSubTitle.setText("쏘옥보관")
                        tvContent.setText("온오프라인 매장에서 구매한 상품\n보관하고 편할 때 사용!")
                    }
                    3 -> {
                        tvTitle.text = "매월 매일 할인 받는"
                        tvSubTitle.setText("구독 할인")
                        tvContent.setText("월 구독권 / 정기구독권을 구매하면\n매일매일 할인된 가격으로 득템 가능!")
                    }
                }
                params.setMargins(0,Utility.dpToPx(86),0,0)
                tvTitle.layoutParams = params
            }

            // The view is added to the container before it is returned, and destroyItem removes
            // that same view again.
            container.addView(view)
            return view
        }

        override fun destroyItem(
            container: ViewGroup,
            position: Int,
            `object`: Any
        ) {
            container.removeView(`object` as View)
        }
    }

    /**
     * Called by AppInspectTask when its check succeeds. The token is masked in the log, and
     * start-up continues in onAuthSucceeded.
     */
    override fun onSuccess(traceId: String?, netTime: Long, deviceId: String?, token: String?
    ) {
        Logger.debug(logTag, String.format("AppIron FirstAuth Success!\n[deviceId][%s]\n[token][%s]\n[소요시간][%sms]", deviceId, "****", netTime))
        onAuthSucceeded()
    }

    override fun onError(traceId: String?, netTime: Long, errCode: Int, errMessage: String?) {

        var errMsg = ""
        val errTag = errCode
        // The code only chooses the message text. Listed and unlisted values alike end in the same
        // dialog, with the code appended in brackets.
        when {
            errTag == 1000 || errTag == 4000 || errTag == 4005 || errTag == -4005 || errTag == 7000 -> {
                errMsg = "서버 응답에 실패하였습니다.\n 앱을 종료 후 재실행해주세요. [$errTag]"
            }
            errTag == 9000 -> {
                errMsg = "앱을 시작하는 데 어려움이 있습니다.\n잠시 후 다시 시도해 주세요. [$errTag]"
            }
            errTag == 9100 -> {
                errMsg = "앱을 시작하는 데 어려움이 있습니다.\n잠시 후 다시 시도해 주세요. [$errTag]"
            }
            errTag == 1010 || errTag == 1011 || errTag == 1019 || errTag == 1020 || errTag == 1022 || errTag == 1023 -> {
                errMsg = "서버 통신에 실패하였습니다.\n 앱을 종료 후 재실행해주세요. [$errTag]"
            }
            errTag == 9210 || errTag == 9211 -> {
                errMsg = "앱을 시작하는 데 어려움이 있습니다.\n잠시 후 다시 시도해 주세요. [$errTag]"
            }
            else -> {
                errMsg = "앱을 시작하는 데 어려움이 있습니다.\n잠시 후 다시 시도해 주세요. [$errTag]"
            }
        }
        showAuthError(errCode, errMsg, false)
    }

    /**
     * A missing result is reported as 9999 and goes to the same dialog as an error code.
     */
    override fun onNoResult() {
        val errMsg = "앱을 시작하는 데 어려움이 있습니다.\n잠시 후 다시 시도해 주세요 [9999]"
        showAuthError(9999, errMsg, false)
    }

    /**
     * The handler for the close button calls finishApp, so start-up does not continue from this
     * dialog.
     */
    private fun showAuthError(errCode: Int, errMsg: String, isFinish: Boolean) {
        Logger.debug(logTag, "AppIron FirstAuth Failed")
        CustomConfirmDialog.showMessage(this@IntroActivity, errMsg, "닫기", { dialog, which -> finishApp() }, null) { dialog, which -> }
    }

    /**
     * Acts only while the background is still visible. Once it is hidden, later calls change
     * nothing.
     */
    fun showWebviewHidingImage() {
        val background : ImageView = findViewById<ImageView>(IdRes.intro_main_bg)
        if (View.GONE != background.visibility) {
            background.visibility = View.GONE
            findViewById<View>(IdRes.intro_webview).visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        Logger.debug("CheckLogic", "${logTag} >> onResume() ")
        // The device ID lookups and display metrics are taken from getCurrentActivity, so this
        // registration matters while the intro is in front.
        K7Application.getInstance().setCurrentActivity(this@IntroActivity)
    }

    override fun onStart() {
        Logger.debug("CheckLogic", "${logTag} >> onStart() ")
        super.onStart()

        // Starts the frame animation only when the drawable is an AnimationDrawable; any other
        // drawable is left alone.
        if (imageView.drawable is AnimationDrawable) {
            val anim = imageView.drawable as AnimationDrawable
            anim.start()
        }
    }

    /**
     * 앱 시작 인증 프로세서가 정상적으로 완료된 경우
     */
    fun onAuthSucceeded() {
        Logger.debug("CheckLogic", "${logTag} >> introCommonSettings() ")
        // Reset so that goShowTutorial waits for a new version decision from this settings
        // response.
        isAppVersionChecked = false

        // Both observers are registered only after authentication succeeds. The system check
        // request they depend on was already sent by resetSession.
        introViewModel.settingsData.observe(this) { result ->
            Logger.debug("CheckLogic", "${logTag} >> introCommonSettings() - introCommonSettingsInfo - isStopProcess : ${isStopProcess} ")
            if (isStopProcess) return@observe
            Logger.debug("CheckLogic", "${logTag} >> introCommonSettings() - finishAppVersionCheck : ${isAppVersionChecked} / finishAppSettingsCheck : ${isAppSettingsChecked}")

            // Clears the flag that getIntroCommonSettings raised.
            setUtilityFlag("introCommonSettings", false)

            result?.let {
                // Only code 200 counts as a successful settings response.
                if (it.code.equals("200")) {
                    // 로딩 이미지가 있으면 표시하고, 없으면 기본 이미지를 표시
                    val background = findViewById<ImageView>(IdRes.intro_main_bg)

                    // With an image path, the server delay replaces the default and Glide loads
                    // the picture into the background. Without one, the default imageView is shown
                    // and the background hidden.
                    it.data?.appLoadingImageInfo?.imgPath?.let { imgPath ->
                        it.data?.delayTime?.let { delayTime -> delayAppLoadingImage = delayTime.toInt() }
                        background.visibility = View.VISIBLE
                        Glide.with(this).load(imgPath).listener(ImageLoadListener(this, background)).into(background)
                    } ?: run {
                        imageView.visibility = View.VISIBLE
                        background.visibility = View.GONE
                    }
                    // 멤버스 네이티브 로그인 사용 여부 저장
                    it.data?.memebersNativeLoginYN?.let {
                        Logger.debug(logTag, "memebersNativeLoginYN : ${it}")
                        // The stored value is true only for exactly Y. Any other non-null value
                        // stores false, and a null value leaves the setting unchanged.
                        PushSettings.instance.setMembersNativeLogin(
                            result.data?.memebersNativeLoginYN == "Y"
                        )
                    }
                    Logger.debug(logTag, "memebersNativeLoginYN - AppSettings.instance.isMemebersLoginEnable : ${PushSettings.instance.isMembersNativeLoginEnabled}")
                    // Both checks run on the same response, in this order. Each one calls
                    // goShowTutorial, which moves on only when both have finished.
                    goAppVersionCheck(respObj = it)
                    goAppSettingsCheck(it)
                } else {
                    // Stores a status text and raises nightFlag. The observer set up in
                    // observeNetworkError then calls onNetworkError.
                    introViewModel.errorCode.setValue("[109]\n status:${it.code}, message:${it.message}")
                    introViewModel.nightFlag.setValue(true)
                }
            }
        }
        // Receives the system check result requested in resetSession.
        introViewModel.pushData.observe(this) { response ->
            Logger.debug("CheckLogic", "${logTag} >> introSystemCheck() - introSystemCheck - isStopProcess : ${isStopProcess} ")

            // Clears the flag that resetSession raised before the request.
            setUtilityFlag("introSystemCheck", false)

            response?.let {
                // Only an active flag of exactly Y leads to the time check. Anything else goes
                // straight to the common settings.
                if ("Y" == it.activeFlagYn) {
                    // 점검 시간 안이면 점검 화면을 띄우고 앱 종료
                    val sdf = SimpleDateFormat("yyyyMMddHHmm")
                    // Both dates are parsed as yyyyMMddHHmm in the device's default time zone.
                    val startTime = sdf.parse(it.startDate).time
                    val endTime = sdf.parse(it.endDate).time
                    val currentTime = System.currentTimeMillis()
                    // Maintenance applies only strictly between start and end. A current time
                    // equal to either bound, or outside them, continues to getIntroCommonSettings.
                    if (currentTime - startTime > 0 && currentTime - endTime < 0) {
                        Logger.debug("CheckLogic", "${logTag} >> introSystemCheck() - introSystemCheck - 시스템 점검 O")
                        // Opens the maintenance screen with the raw date strings, then closes the
                        // app task.
                        startActivity(
                            Intent(this, SystemCheckActivity::class.java)
                                .putExtra("startTime", it.startDate)
                                .putExtra("endTime", it.endDate)
                        )
                        finishApp()
                    } else {
                        Logger.debug("CheckLogic", "${logTag} >> introSystemCheck() - introSystemCheck - 시스템 점검 X 1")
                        // Outside the window, start-up goes on as if no maintenance were set.
                        getIntroCommonSettings()
                    }
                } else {
                    Logger.debug("CheckLogic", "${logTag} >> introSystemCheck() - introSystemCheck - 시스템 점검 X 2")
                    getIntroCommonSettings()
                }
            }
        }
    }

    private fun observeNetworkError() {
        // A true value opens the network error dialog unless the process is stopped. False values
        // are ignored.
        introViewModel.nightFlag.observe(this) { isNetworkError ->
            Logger.debug(logTag, "eventNetworkError - isNetworkError : ${isNetworkError} ")
            if (isStopProcess) {
                return@observe
            }
            if (isNetworkError) {
                onNetworkError()
            }
        }
    }

    // # PUSH NETWORK ERROR #//
    fun onPushNetworkError() {
        Logger.debug("CheckLogic", "${logTag} >> onPushNetworkError() ")
        // Retries only while no push error popup is shown. After three errors it shows a toast,
        // stops retrying and closes the intro.
        if (introViewModel.pushNetworkError.value == false) {
            // Setting systemFlag to false gives its observer in pushMarketingEnable a value that
            // onPushEnabledChanged ignores, so this same error does not come back through that
            // path.
            pushErrorCount++
            Toast.makeText(this@IntroActivity, "Push 수신동의 Error : " + pushErrorCount, Toast.LENGTH_SHORT).show()
            introViewModel.onPushNetworkErrorShown()
            introViewModel.systemFlag.setValue(false)
            introViewModel.pushLoading.setValue(false)
            // Worked count: the first and second errors retry, and the third shows the failure
            // toast and closes the intro.
            if (pushErrorCount < 3) {
                val isPushEnabled: Boolean? = PushSettings.instance.isPushEnabled
                val deviceId = DeviceIdProvider.getDeviceId(K7Application.getInstance().getCurrentActivity())
                // A retry needs a non-empty device ID and push enabled. Otherwise the error is
                // counted, nothing is sent and the intro closes.
                if (deviceId == null || deviceId.isEmpty() || isPushEnabled != true) {
                    finishIntro()
                    return
                }
                // The retry always sends shake as false, whatever the user chose in the dialog.
                val isShakeEnabled = false
                introViewModel.updateDeviceMarketing(isShakeEnabled, deviceId)
            } else {
                Toast.makeText(this@IntroActivity, "Push 수신동의 연결에 실패 하였습니다. : " + pushErrorCount, Toast.LENGTH_SHORT).show()
                finishIntro()
            }
        }
    }
    // #/ PUSH NETWORK ERROR #//


    private fun onPushEnabledChanged(bool: Boolean) {
        if (bool) {
            onPushNetworkError()
        }
    }

    fun finishIntro() {
        Logger.debug("CheckLogic", "${logTag} >> finishIntro() - isStopProcess : " + isStopProcess)

        // Returns if the activity is already finishing or the process is stopped, so calls from
        // several paths close it only once.
        if (isFinishing) {
            return
        }
        if (isStopProcess) {
            return
        }

        // Clears the flag that onCreate raised before super.onCreate.
        setUtilityFlag("finishIntro", false)
        // Hands RESULT_OK and the launching intent back to whoever started the intro, then fades
        // out with no enter animation.
        setResult(Activity.RESULT_OK, intent)
        finish()
        overridePendingTransition(0, android.R.anim.fade_out)

    }

    /**
     * Common exit of the tutorial and login paths, which closes the intro unless a notice takes
     * over.
     */
    fun finishLoadingImage() {

        Logger.debug("CheckLogic", "${logTag} >> finishLoadingImg() - DELAY_APP_LOADING_IMAGE : ${delayAppLoadingImage}")

        // When a notice is pending and showNoticeIfNeeded reports that it was shown, the intro
        // stays open.
        if (K7Application.getInstance().noticeData != null) {
            if (K7Application.getInstance().showNoticeIfNeeded()) {
                // 공지 처리 중이면 인트로를 닫지 않음
                return
            }
        }
        // finishIntro is passed to Utility.postDelayed with a delay of 0 instead of being called
        // directly.
        Utility.postDelayed(this::finishIntro, 0)
    }


    fun fetchMyTknInfo() {

        Logger.debug("CheckLogic", "${logTag} >> getIntroMyTknInfoId() ")

        // The saved login ID decides whether a token lookup happens. A missing or non-String value
        // counts as absent.
        var info = StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "login_saved_id", "") as? String

        // deviceId 세팅
        val deviceId = DeviceIdProvider.getDeviceId(K7Application.getInstance().getCurrentActivity()).toString()

        //2. auto-login
        val autoLoginStatus = StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "login_autologin", null) as? String
        // Auto-login counts as on only for the stored text on, in any letter case.
        val isAutoLogin = autoLoginStatus?.lowercase() == "on"

        Logger.debug(logTag, "getIntroMyTknInfoId() - info : ${info} ")
        if (info !=null && info.isNotEmpty()) {

            // Raised before the request and cleared when the response arrives.
            setUtilityFlag("myTknInfoId", true)

            val result = introViewModel.deviceData
            // The observer is registered before the request below is sent.
            result.observe(this) { response: ApiResponse? ->
                Logger.debug("CheckLogic", "${logTag} >> getIntroMyTknInfoId() - it : ${response} ")

                setUtilityFlag("myTknInfoId", false)

                if (isStopProcess) {
                    return@observe
                }

                if (response != null) {
                    val code = response.data.returnCode
                    // An empty return code or 9999 skips auto-login and closes the intro.
                    if (code.isNotEmpty() && code != "9999") {

                        Logger.debug("CheckLogic", "${logTag} >> getIntroMyTknInfoId() 0 ")
                        Logger.debug("CheckLogic", "${logTag} >> getIntroMyTknInfoId() - ${PushSettings.instance.isMembersNativeLoginEnabled}")
                        // The setting stored from memebersNativeLoginYN picks the path: false uses
                        // the web view's newAutoLogin script, and true uses the SDK login in
                        // autoLogin.
                        val memberLogin = PushSettings.instance.isMembersNativeLoginEnabled
                        // 웹 자동 로그인
                        if (!memberLogin) {
                            Logger.debug("CheckLogic", "${logTag} >> getIntroMyTknInfoId() - 기존 newAutoLogin_security 스크립트 호출 ")
                            // Null or empty values are passed as empty strings.
                            webviewFragment.newAutoLogin(
                                response.data.ccoSiteNo?.takeIf { it.isNotEmpty() } ?: "",
                                response.data.clntAkInf?.takeIf { it.isNotEmpty() } ?: "",
                                response.data.rnwTkn?.takeIf { it.isNotEmpty() } ?: "",
                                response.data.autoLgnRgDtti?.takeIf { it.isNotEmpty() } ?: "",
                                response.data.deviceId?.takeIf { it.isNotEmpty() } ?: "",
                                response.data.userId?.takeIf { it.isNotEmpty() } ?: "")
                        }
                        // 멤버스 Native Login 실행
                        else {
                            Logger.debug("CheckLogic", "${logTag} >> getIntroMyTknInfoId() - 앱 자동 로그인 멤버스 SDK 시작 ")

                            // rnwTkn, autoLgnRgDtti and clntAkInf must all be non-empty. Otherwise
                            // the stored auto-login setting is cleared and the intro closes.
                            if (response.data.rnwTkn?.isNotEmpty() == true &&
                                response.data.autoLgnRgDtti?.isNotEmpty() == true &&
                                response.data.clntAkInf?.isNotEmpty() == true ) {

                                setUtilityFlag("nativeAutoLogin_total", true)
                                // autoLogin makes blocking SDK calls, so it runs on the IO
                                // dispatcher and uses runOnUiThread for any view work.
                                CoroutineScope(Dispatchers.IO).launch {
                                    autoLogin(response.data.rnwTkn!!, response.data.autoLgnRgDtti!!, response.data.clntAkInf!!)
                                }
                            } else {
                                StorageManager.getOrCreate().writeData(
                                    "Dataname_WebStorage_sec",
                                    "login_autologin",
                                    ""
                                )
                                finishLoadingImage()
                            }

                            val result = introViewModel.autoLoginInfo
                            // This observer is attached after autoLogin is started. autoLogin runs
                            // its SDK calls on a background thread, so the result may already be
                            // stored in the LiveData. LiveData delivers the latest value to a new
                            // observer.
                            result.observe(this) { autoLoginInfo ->
                                setUtilityFlag("nativeAutoLogin_total", false)
                                setUtilityFlag("nativeAutoLogin_introAutoLoginAPI", false)
                                Logger.debug("CheckLogic", "${logTag} >> mRspMap autoLoginInfo() - it : ${response} ")
                                // Success is the string true, and it waits 1000 ms before
                                // finishLoadingImage. Any other value clears auto-login and closes
                                // at once.
                                if (autoLoginInfo.success.equals("true")) {
                                    Utility.postDelayed(this::finishLoadingImage, 1000)
                                } else {
                                    StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", "login_autologin", "")
                                    finishLoadingImage()
                                }
                            }
                            // 자동 로그인 실패
                            introViewModel.autoLoginFail.observe(this) { isFailed ->
                                handleAutoLoginFailure(isFailed)
                            }
                        }
                    } else {
                        // A rejected or empty return code closes the intro without trying to log
                        // in.
                        Logger.debug("CheckLogic", "${logTag} >> getIntroMyTknInfoId() 1 ")
                        finishLoadingImage()
                    }
                } else {
                    Logger.debug("CheckLogic", "${logTag} >> getIntroMyTknInfoId() 2 ")
                    try {
                        // The exception is thrown and caught only to get an exception object to
                        // record. The saved ID and the class name go with it as custom keys.
                        throw NullPointerException()
                    } catch (e: Exception) {
                        val crashLog = CustomKeysAndValues.Builder()
                            .putString("os", "AOS")
                            .putString("login_saved_id", info ?: "")
                            .putString("class","IntoryActivity - MyTknInfoldResult")
                            .putString("err msg", e.message.toString())
                            .build()
                        FirebaseCrashlytics.getInstance().setCustomKeys(crashLog)
                        FirebaseCrashlytics.getInstance().recordException(e)
                        Logger.debug("CheckLogic", "${logTag} >> getIntroMyTknInfoId() 3 ")
                        finishLoadingImage()
                    }
                }
            }
            Logger.debug("CheckLogic", "${logTag} >> getIntroMyTknInfoId() 4 ")
            if (isAutoLogin) {
                // The third argument is new when auto-login is on and empty otherwise.
                introViewModel.mainMyTknInfoIdFromRepository(info!!, deviceId, "new")
            } else {
                introViewModel.mainMyTknInfoIdFromRepository(info!!, deviceId, "")
            }
        } else {
            Logger.debug("CheckLogic", "${logTag} >> getIntroMyTknInfoId() 5 ")
            finishLoadingImage()
        }
    }

    fun getIntroCommonSettings() {

        Logger.debug("CheckLogic", "${logTag} >> getIntroCommonSettings() ")
        Logger.debug("CheckLogic", "${logTag} >> getIntroCommonSettings() - isActivityInitialized : ${K7Application.getInstance().isActivityInitialized()}")

        // Cleared by the settingsData observer in onAuthSucceeded.
        setUtilityFlag("introCommonSettings", true)
        // With no initialized current activity, the device ID is sent as an empty string.
        val deviceId = if (K7Application.getInstance().isActivityInitialized())  DeviceIdProvider.getDeviceId(K7Application.getInstance().getCurrentActivity()) else ""
        val versionName = if ("4.2.7".isNullOrEmpty()) "" else "4.2.7"
        val osVersion = AppInfo.getOsVersion()
        val versionCode = if (osVersion.isNullOrEmpty()) "" else osVersion
        val osName = AppInfo.getOsName()
        val os = if (osName.isNullOrEmpty()) "" else osName
        // The parts are joined with no separator: an OS name Android, app version 4.2.7 and OS
        // version 13 give Android4.2.713.
        val operatingSystemInfo = os + versionName + versionCode

        val lastVersion = PushSettings.instance.getTutorialShowVersion()
        Logger.debug("CheckLogic", "${logTag} >> getIntroCommonSettings() - lastVersion : ${lastVersion} ")

        val headers = HashMap<String, String>()
        headers["deviceId"] = (if (deviceId==null || deviceId.isEmpty()) "" else deviceId)
        headers["os"] = "ANDROID"
        headers["version"] = versionName
        // Only when no tutorial version is stored are the device fields and every consent sent,
        // each consent as N.
        if (lastVersion==null || lastVersion.isEmpty()) {
            headers["device"] = "A"
            headers["deviceOsInfo"] = operatingSystemInfo
            headers["marketingAgreeYn"] = "N"
            headers["pushAgreeYn"] = "N"
            headers["gpsAgreeYn"] = "N"
            headers["beaconAgreeYn"] = "N"
            headers["digitalreceiptAgreeYn"] = "N"
            headers["digitalreceiptNotiYn"] = "N"
            headers["shakeYn"] = "N"
        }
        introViewModel.introCommonSettingsFromRepository(headers)
    }

    /**
     * Runs on a background thread. The first argument is sent as rnwTkn in the login request and
     * as myRnwTkn to the web view, and the third is passed on as myClntAkInf. Both SDK replies
     * must carry rspC 00 before the web view receives the login data.
     */
    fun autoLogin(rspC: String, autoLgnRgDtti: String, rnwTkn: String) {
        Logger.debug(logTag, "autoLogin() - Const.LPOINT_CCO_SITE_NO : ${AppConst.getLpointCcoSiteNo()} ")
        // 멤버십 SDK Initial
        var mAppIronId_AppCallbackScheme = getString(StringRes.k7_scheme)+"://"
        val mAppXProtocol = "ko"
        //Auto-Login SDK
        val ssoAppLibrary = SsoAppLibrary(this, AppConst.getSsoAppKey(), AppConst.getLpointCcoSiteNo(), null, mAppIronId_AppCallbackScheme, mAppXProtocol)
        var serviceId = "/exBiz/login/autoLogin_01_001"
        val mAkDta = hashMapOf<String, String>()
        mAkDta["rnwTkn"] = rspC
        mAkDta["autoLgnRgDtti"] = autoLgnRgDtti
        // Only the key names are logged, not the token values.
        Logger.debug(logTag, "mAkDta : ${mAkDta.keys}")

        setUtilityFlag("nativeAutoLogin_callSsoLogin", true)
        setUtilityFlag("nativeAutoLogin_callSsoLogin1", true)
        // The raised flags mark the SDK login as in progress. Each path out of this method clears
        // the flags that belong to its step.
        val mRspMap = ssoAppLibrary.callSsoLogin(serviceId, mAkDta, "1", "")
        Logger.debug(logTag, "mRspMap : ${!(mRspMap == null || mRspMap.isEmpty())}")
        Logger.debug(logTag, "mRspMap : ${mRspMap?.keys}")
        // On a null map, toString yields the text null, so the map null check in the condition
        // below is what rejects it.
        val rspCode = mRspMap?.get("rspC").toString()
        val rspErr = mRspMap?.get("rspDtc").toString()
        // Success needs a non-empty reply whose rspC equals 00. Any other reply goes to the else
        // branch.
        if (mRspMap != null && !mRspMap.isEmpty() && rspCode.isNotEmpty() && rspCode.compareTo("00") == 0) {

            setUtilityFlag("nativeAutoLogin_callSsoLogin1", false)

            // 발급받은 acesTkn 으로 회원 정보 조회
            val ssoAppLibrary2 = SsoAppLibrary(this, AppConst.getSsoAppKey(), AppConst.getLpointCcoSiteNo(), mRspMap["acesTkn"].toString(), mAppIronId_AppCallbackScheme, mAppXProtocol)

            setUtilityFlag("nativeAutoLogin_callSsoLogin2", true)
            serviceId = "/biz/login/urInfInq_01_001"
            // The member lookup sends no parameters and must also answer 00.
            val mRspMap2 = ssoAppLibrary2.callApi(serviceId, null, "")
            val rspCode2 = mRspMap2?.get("rspC").toString()
            Logger.debug(logTag, "mRspMap 2: ${mRspMap2?.keys}")
            if (mRspMap2 != null && !mRspMap2.isEmpty() && rspCode2.isNotEmpty() && rspCode2.compareTo("00") == 0) {

                setUtilityFlag("nativeAutoLogin_callSsoLogin2", false)
                setUtilityFlag("nativeAutoLogin_callSsoLogin", false)

                setUtilityFlag("nativeAutoLogin_callApi", true)

                // 등록 일시가 현재보다 이전이면 현재 시각으로 대체
                val autoLgnRgDttiTmp = if (autoLgnRgDtti.toLong() < Calendar.getInstance(Locale.getDefault()).time.formatDate("yyyyMMddHHmmss").toLong()) {
                    Calendar.getInstance(Locale.getDefault()).time.formatDate("yyyyMMddHHmmss")
                } else {
                    autoLgnRgDtti
                }
                // userId comes from the saved login ID and deviceId from the current activity at
                // this moment. The remaining values come from the two SDK replies.
                val paramMap = hashMapOf<String?, String?>(
                    "myCcoSiteNo" to AppConst.getLpointCcoSiteNo(),
                    "myClntAkInf" to rnwTkn,
                    "myRnwTkn" to rspC,
                    "myAutoLgnRgDtti" to autoLgnRgDttiTmp,
                    "deviceId" to DeviceIdProvider.getDeviceId(K7Application.getInstance().getCurrentActivity()).toString(),
                    "userId" to StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "login_saved_id", "").toString(),

                    "rspC" to mRspMap2["rspC"].toString(),
                    "rspDtc" to mRspMap2["rspDtc"].toString(),
                    "onlCno" to mRspMap2["onlCno"].toString(),
                    "acesTkn" to mRspMap["acesTkn"].toString(),
                    "rnwTkn" to mRspMap["rnwTkn"].toString(),
                    "ssoTkn" to mRspMap["ssoTkn"].toString()
                )

                // Cleared by the autoLoginInfo observer or by handleAutoLoginFailure.
                setUtilityFlag("nativeAutoLogin_introAutoLoginAPI", true)

                /**
                 * 자동 로그인 시 introAutoLoginAPI 호출
                 */
                runOnUiThread {
                // Web view calls have to run on the main thread, hence runOnUiThread from this
                // background method. A and the version string go last.
                webviewFragment.nativeAutoLogin(
                    paramMap["myCcoSiteNo"].toString(),
                    paramMap["myClntAkInf"].toString(),
                    paramMap["myRnwTkn"].toString(),
                    paramMap["myAutoLgnRgDtti"].toString(),
                    paramMap["deviceId"].toString(),
                    paramMap["userId"].toString(),
                    paramMap["rspC"].toString(),
                    paramMap["rspDtc"].toString(),
                    paramMap["onlCno"].toString(),
                    paramMap["acesTkn"].toString(),
                    paramMap["rnwTkn"].toString(),
                    paramMap["ssoTkn"].toString(),
                    "A",
                    "4.2.7")
                }
            } else {
                // The member lookup failed, so auto-login is switched off and the intro closes.
                setUtilityFlag("nativeAutoLogin_callSsoLogin2", false)
                StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", "login_autologin", "")
                runOnUiThread { finishLoadingImage() }
            }
        } else {      // 비밀번호 변경(44 / 427) 시 안내 팝업
            setUtilityFlag("nativeAutoLogin_callSsoLogin1", false)
            // Only rspC 44 together with rspDtc 427 shows the notice dialog. Its listener clears
            // auto-login and closes the intro whatever the answer.
            if (rspCode.compareTo("44") == 0 && rspErr.compareTo("427") == 0) {
                runOnUiThread {
                    val dialog = InfoDialog(this)

                    dialog.setListener { isConfirm: Boolean ->
                        handleAutoLoginRejected(isConfirm)
                    }

                    dialog.show("알림", "비밀번호가 변경되었습니다.\r\n변경된 비밀번호로 로그인 해주세요.", null)
                }
            } else {
                // Any other login failure clears auto-login and closes without a dialog.
                StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", "login_autologin", "")
                runOnUiThread { finishLoadingImage() }
            }
        }
    }

    fun goAppSettingsCheck(respObj: IntroCommonSettingsInfo?) {
        Logger.debug("CheckLogic", "${logTag} >> goAppSettingsCheck() - introAppSettings ")
        // Null settings, an empty list or a first entry with a device value all skip the updates,
        // but the step still counts as checked.
        val appSettings = respObj?.data?.appSettings
        if (appSettings != null) {
            Logger.debug("CheckLogic", "${logTag} >> goAppSettingsCheck() - let ")
            if (appSettings.size > 0) {
                if (appSettings[0].device.isNullOrEmpty()) {
                    //각종 동의 여부
                    if (!appSettings[0].marketingAgreeYn.isNullOrEmpty()) {
                        // Only the first entry is read. Each setting changes only when the server
                        // sends a value for it, with Y meaning on and any other value off.
                        PushSettings.instance.setMarketPushEnabledInternal(
                            appSettings[0].marketingAgreeYn == "Y", false
                        )
                    }
                    if (!appSettings[0].pushAgreeYn.isNullOrEmpty()) {
                        PushSettings.instance.setPushEnabledInternal(
                            appSettings[0].pushAgreeYn == "Y", true
                        )
                    }
                    if (!appSettings[0].beaconAgreeYn.isNullOrEmpty()) {
                        PushSettings.instance.setBeaconEnabledInternal(appSettings[0].beaconAgreeYn == "Y", true)
                    }
                    //특정 기능 제어 여부
                    if (!appSettings[0].shakeYn.isNullOrEmpty()) {
                        PushSettings.instance.setShakeEnabled(appSettings[0].shakeYn == "Y")
                    }
                }
            }
        } else {
            Logger.debug("CheckLogic", "${logTag} >> goAppSettingsCheck() - else ")
        }
        // Marked done in every case; goShowTutorial then checks whether the version step has
        // finished too.
        isAppSettingsChecked = true
        goShowTutorial()
    }

    fun checkPushMarketing() {

        Logger.debug("CheckLogic", "${logTag} >> checkPushMarketing() ")

        // The listener is attached after show. The push and shake answers go to
        // showPushMarketingResult.
        val pushMarketing = PushMarketingDialog(this)
        pushMarketing.show()
        pushMarketing.setListener { isPushChecked, isShakeChecked ->
            showPushMarketingResult(isPushChecked, isShakeChecked)
        }
    }

    /**
     * PUSH NETWORK ERROR
     */
    fun onNetworkError() {

        Logger.debug("CheckLogic", "${logTag} >> onNetworkError() ")
        // Opens a dialog only when networkError holds exactly false. Resetting nightFlag and
        // loading keeps the same error from firing the observer again.
        if (introViewModel.networkError.value == false) {
            networkErrorCount += 1
            introViewModel.onNetworkErrorShown()
            introViewModel.nightFlag.setValue(false)
            introViewModel.loading.setValue(false)
            val message: String
            // Exact matches on 108 or 109 pick a specific text; any other code gets the generic
            // text.
            message =
                when (introViewModel.errorCode.value) {
                    "108" -> "네트워크 문제로 로그인이 지연되고 있습니다.\n잠시 후 다시 시도해 주세요."
                    "109" -> "네트워크 문제로 접속이 지연되고 있습니다.\n잠시 후 다시 시도해 주세요."
                    else -> "접속에 실패 하였습니다.\n잠시 후 다시 시도해 주세요."
                }
            val unknownHostException = UnknownHostException()
            // An UnknownHostException with no message prints only its class name,
            // java.net.UnknownHostException, so this tests whether the stored error text names
            // that class. If it does, a connectivity message replaces the one chosen above.
            val errMsg = if (introViewModel.errorMessage.value.isNullOrEmpty() == false && introViewModel.errorMessage.value.toString().contains(unknownHostException.toString())) "현재 기기 접속 상태가 원활하지 않습니다.\n네트워크 연결 상태를 확인해 주십시오." else message
            // The confirm button closes the app. The stored error code is appended to the text.
            CustomConfirmDialog.showWithTitle(this@IntroActivity, "오류", "$errMsg\nNetwork Error Code : [${introViewModel.errorCode.value}]", "확인", { dialog, which -> finishApp() }, null) { dialog, which -> }
        }
        // Notices are switched off whenever notice data exists, whether or not a dialog was opened
        // above.
        if (K7Application.getInstance().noticeData != null) {
            K7Application.getInstance().setNoticeEnabled(false)
        }
    }

    /**
     * Meeting point of the version and settings steps.
     */
    fun goShowTutorial() {

        Logger.debug("CheckLogic", "${logTag} >> goShowTutorial() - finishAppVersionCheck : ${isAppVersionChecked}")
        Logger.debug("CheckLogic", "${logTag} >> goShowTutorial() - finishAppSettingsCheck : ${isAppSettingsChecked}")

        // Both steps must have finished, so whichever of them finishes second carries on.
        if (isAppVersionChecked && isAppSettingsChecked) {
            // Runs on the main dispatcher because it works on web views and fragments.
            CoroutineScope(Dispatchers.Main).launch {

                var isAutoLogin = (StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "login_autologin", null) as? String)?.lowercase() == "on"
                var isUserIdSaved = (StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "login_save_id", "") as? String) == "on"
                var info = StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "login_saved_id", "") as? String

                // Without auto-login, the main web view's cache and history are cleared. With a
                // saved ID the user is logged out; otherwise web view data and the login state are
                // cleared.
                if (!isAutoLogin) {
                    // 웹뷰 데이터 삭제
                    if (K7Application.getInstance().isMainActivityInitialized()) {
                        val mainActivity = K7Application.getInstance().getMainActivity()
                        val webview = K7Application.getInstance().getMainFragment().getWebView()
                        webview.clearCache(true) // 캐시삭제
                        webview.clearHistory() //히스토리 삭제
                        if (info != null && info.isNotEmpty()) {
                            LoginManager.logout(from = "IntroActivity")
                        } else {
                            Utility.clearWebViewData(mainActivity)
                            LoginManager.clear()
                        }
                    }
                }

                // The main page is loaded only if the main fragment already exists.
                if (K7Application.getInstance().isMainFragmentInitialized()) {
                    Logger.debug("CheckLogic", "${logTag} >> goShowTutorial()")
                    K7Application.getInstance().getMainFragment().loadUrl(Utility.mainUrl)
                }
                // The tutorial or login step follows in the same coroutine.
                showTutorial()
            }
        }
    }

    fun goToMarketAndFinish() {
        Logger.debug("CheckLogic", "${logTag} >> goToMarketAndFinish() ")
        val appPackageName =  packageName
        // Opens the store page for this package name, then closes the app.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        finishApp()
    }

    /**
     * Decides between a forced update, an optional update or no prompt. Every path that does not
     * close the app sets isAppVersionChecked and calls goShowTutorial.
     */
    fun goAppVersionCheck(respObj: IntroCommonSettingsInfo?) {
        Logger.debug("CheckLogic", "${logTag} >> goAppVersionCheck() - introCheckVersion ")
        if (respObj != null) {
            Logger.debug("CheckLogic", "${logTag} >> goAppVersionCheck() - introCheckVersion 1 ")
            val curVer = Utility.getAppVersionName(this) ?: ""
            Logger.debug("CheckLogic", "${logTag} >> goAppVersionCheck() - curVer : ${curVer} ")

            // Only the first version entry from the server is compared.
            val data = respObj.data?.appVersionInfo?.firstOrNull()
            // Numeric comparison, part by part. "4.10.0" compared with "4.9.0" gives a positive
            // result, so it counts as newer. A null server version gives 0 and skips the
            // prompt. An empty installed version makes any non-zero server version newer.
            if (data != null && (data.version?.let { compareVersion(it, curVer) } ?: 0) >= 1) {
                // uppercase makes y and Y equal. A null updateYn is neither Y nor N, so it falls
                // to the last branch and counts as checked.
                if (data.updateYn?.uppercase().equals("Y")) {
                    // 강제 업데이트
                    val dialog = UpdateDialog(this)
                    // The listener gets the user's answer: yes opens the store and no closes the
                    // app, so a forced update never reaches the tutorial.
                    dialog.setListener { didUpdate ->
                        onUpdateConfirmed(
                            didUpdate
                        )
                    }
                    dialog.show(
                        "업데이트 안내",
                        "새로운 버전이 등록되었습니다.\n업데이트를 하셔야 서비스 이용이 가능합니다.\n마켓으로 이동하여 업데이트하시겠습니까?",
                        null, "업데이트", "종료하기")
                } else if (data.updateYn?.uppercase().equals("N")) {
                    // 선택 업데이트는 하루에 한 번만 안내
                    val prefs = PreferenceManager.getDefaultSharedPreferences(
                        K7Application.getInstance()
                    )
                    // The stored value is the yyyyMMdd day of the last prompt. When it equals
                    // today, the prompt is skipped and start-up continues.
                    val pushLastTime = prefs.getString("updateDailyCheck", "")
                    val sdf = Calendar.getInstance(Locale.getDefault()).time.formatDate("yyyyMMdd")
                    if (pushLastTime.equals(sdf)) {
                        this.isAppVersionChecked = true
                        goShowTutorial()
                        return
                    }
                    // commit writes synchronously before the dialog appears, so the day is
                    // recorded even if the app closes from the dialog.
                    prefs.edit().putString("updateDailyCheck", sdf).commit()

                    val dialog = UpdateDialog(this)
                    dialog.setListener { didUpdate ->
                        onUpdateLaterAnswer(
                            didUpdate
                        )
                    }
                    dialog.show(
                        "업데이트 안내",
                        "새로운 버전이 등록되었습니다.\n업데이트를 하시면 더 많은 혜택을 받을 수 있습니다.\n마켓으로 이동하여 업데이트하시겠습니까?",
                        null, "업데이트", "닫기")
                } else {
                    this.isAppVersionChecked = true
                    goShowTutorial()
                }
            } else {
                this.isAppVersionChecked = true
                goShowTutorial()
            }
        }
    }


    /**
     * Compares dot-separated parts as integers. Missing or non-numeric parts count as 0, so 4.2
     * and 4.2.0 are equal and 4.2.7 is newer than 4.2. The result has the sign of the first part
     * that differs.
     */
    private fun compareVersion(a: String, b: String): Int {
        val x = a.split(".")
        val y = b.split(".")
        for (i in 0 until maxOf(x.size, y.size)) {
            // trim lets parts with surrounding spaces still parse as numbers.
            val p = x.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val q = y.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (p != q) return p.compareTo(q)
        }
        return 0
    }

    fun finishApp() {
        Logger.debug("CheckLogic", "${logTag} >> finishApp() ")
        // Ends this activity and removes its task.
        finishAndRemoveTask()
    }

    fun resetSession() {

        Logger.debug("CheckLogic", "${logTag} >> resetSession() ")

        // Reads the same stored login keys as goShowTutorial. Only isAutoLogin changes what
        // happens here.
        val isAutoLogin = (StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "login_autologin", null) as? String)?.lowercase() == "on"
        val isUserIdSaved = (StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "login_save_id", "") as? String) == "on"
        val info = StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "login_saved_id", "") as? String

        Logger.debug("CheckLogic", "${logTag} >> resetSession() - isAutoLogin : ${isAutoLogin} ")
        Logger.debug("CheckLogic", "${logTag} >> resetSession() - isUserIdSaved : ${isUserIdSaved} ")
        Logger.debug("CheckLogic", "${logTag} >> resetSession() - saved_id : ${info} ")

        // 자동 로그인이 아니면 웹뷰 프래그먼트를 새로 붙임
        if (!isAutoLogin) {
            // When auto-login is off, a new web view fragment replaces the one in the container.
            val fragment = IntroWebviewFragment()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(IdRes.intro_webview, fragment)
            transaction.commit()
        }

        // Runs on the main dispatcher after onCreate has set up the observers.
        CoroutineScope(Dispatchers.Main).launch {
            // 앱 무결성 검사 후 시스템 점검 여부 조회
            val serviceId = AppConst.getAppIronServiceId()
            // AppInspectTask reports back to this activity through onSuccess, onError or
            // onNoResult.
            AppInspectTask(this@IntroActivity, this@IntroActivity, serviceId).execute()
            // The system check is requested right after the inspection starts, without waiting for
            // it. Its result is observed only after onSuccess.
            setUtilityFlag("introSystemCheck", true)
            introViewModel.introSystemCheckFromRepository()
        }
    }

    /**
     * Logs a screen_view event with user_eid taken from stored member info.
     */
    private fun sendScreenViewLog() {
        //스크린뷰, GA-event 이벤트
        var user_eid = ""
        (StorageManager.getOrCreate().readData(
            "Dataname_AppStorage_sec",
            "user.memberInfo",
            null
        ) as? String)?.let {
            var memberInfo: MemberInfo? = null
            try {
                memberInfo =
                    Gson().fromJson<MemberInfo>(
                        it,
                        object : TypeToken<MemberInfo>() {}.type
                    )
            } catch (e: Exception) {
            }
            // JSON that fails to parse, or a member with no userMyStore, leaves user_eid empty.
            user_eid = memberInfo?.userMyStore ?: ""
        }
        var bundle = Bundle()
        bundle.putString("user_eid", user_eid)
        bundle.putString("ScreenName", "앱스플래시")
        bundle.putString("ScreenClass", "IntroActivity")
        TrackerManager(this).logFirebaseEvent("screen_view", bundle)
    }

    private fun showTutorial() {

        Logger.debug("CheckLogic", "${logTag} >> showTutorial() ")
        // The permission info screen is opened whenever it has not been shown yet, before the
        // tutorial decision.
        if (PushSettings.instance.isPermissionInfoShown() == false) {
            showPermissionInfo()
        }
        // screen
        val currentActivity = K7Application.getInstance().getCurrentActivity()
        val currentVersion = Utility.getAppVersionName(currentActivity)
        val lastVersion = PushSettings.instance.getTutorialShowVersion()
        // The stored count is how far the tutorial has been taken. Below 1, the tutorial is shown.
        var tutorialPosition = PushSettings.instance.getTutorialShowCount()
        // The tutorial version is cleared first and written again only when the tutorial is shown.
        PushSettings.instance.setTutorialVersion(null)
        // No stored tutorial version counts as a first run: the position becomes 0 and the current
        // version is stored.
        if (lastVersion == null || lastVersion.isEmpty()) {
            tutorialPosition = 0
            PushSettings.instance.setTutorialShowVersion(currentVersion)
        }
        if (tutorialPosition != null) {
            // Example: a first run gives 0, so the tutorial is shown and the count becomes 1,
            // which skips it next time.
            if (tutorialPosition < 1) {
                //상태 바 배경 투명화
                window.apply {
                    // Draws behind a transparent status bar with dark icons while the tutorial is
                    // on screen.
                    decorView.systemUiVisibility =
                        (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                    statusBarColor = Color.TRANSPARENT
                    WindowCompat.getInsetsController(this, decorView)?.isAppearanceLightStatusBars =
                        true
                }

                //스크린뷰, GA-event 이벤트
                var user_eid = ""
                (StorageManager.getOrCreate().readData(
                    "Dataname_AppStorage_sec",
                    "user.memberInfo",
                    null
                ) as? String)?.let {
                    var memberInfo: MemberInfo? = null
                    try {
                        memberInfo =
                            Gson().fromJson<MemberInfo>(
                                it,
                                object : TypeToken<MemberInfo>() {}.type
                            )
                    } catch (e: Exception) {
                    }
                    user_eid = memberInfo?.userMyStore ?: ""
                }
                var bundle = Bundle()
                bundle.putString("user_eid", user_eid)
                bundle.putString("ScreenName", "앱시작팝업")
                bundle.putString("ScreenClass", "TutorailActivity")
                TrackerManager(this).logFirebaseEvent("screen_view", bundle)

                var metrics = DisplayMetrics()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    currentActivity.display?.getRealMetrics(metrics)
                } else {
                    currentActivity.windowManager.defaultDisplay.getMetrics(metrics)
                }
                // Records the version and moves the count past 0 before the user touches the
                // tutorial, so a later run that reads these values skips it.
                PushSettings.instance.setTutorialVersion(currentVersion)
                PushSettings.instance.setTutorialShowCount(tutorialPosition + 1)
                dummyView = findViewById<View>(IdRes.dummy_view)
                tvClose = findViewById<TextView>(IdRes.tv_close)
                tvClose.visibility = View.VISIBLE
                // Closing the tutorial early goes straight to the push consent dialog.
                tvClose.setOnClickListener {
                    Logger.debug(logTag, "showTutorial() - 2 ")
                    checkPushMarketing()
                }
                // Five indicator items, the first selected, to match the five pager pages.
                var items = ArrayList<CardPageItem>()
                for (i in 0 until 5) {
                    if (i == 0) {
                        items.add(CardPageItem(true))
                    } else {
                        items.add(CardPageItem(false))
                    }
                }
                val recyclerView = findViewById<RecyclerView>(IdRes.recycler_indicator)

                // The cast works because generic types are erased at run time. The adapter casts
                // each element back to CardPageItem.
                val adapter = CardIndicatorAdapter(items as ArrayList<Any>, this)
                recyclerView.adapter = adapter
                val viewPager = findViewById<ViewPager>(IdRes.viewPager)
                // The pager adapter is built with the current activity as its context.
                val pagerAdapter = TutorialPagerAdapter(currentActivity)
                // On page 4, Next opens the consent dialog; otherwise it moves one page forward.
                pagerAdapter.setOnNextListener {
                    // 마지막 페이지면 푸시 동의 확인, 아니면 다음 페이지로 이동
                    if (viewPager.currentItem == 4) {
                        Logger.debug(logTag, "showTutorial() - 1 ")
                        checkPushMarketing()
                    } else {
                        dummyView.visibility = View.GONE
                        viewPager.setCurrentItem(viewPager.currentItem + 1, true)
                    }
                    // Stores the pager's current page plus one after any move, so the count
                    // follows the page the user reached.
                    PushSettings.instance.setTutorialShowCount(viewPager.currentItem + 1)
                }
                viewPager.adapter = pagerAdapter
                viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    // Keeps dummyView, tvClose and the indicator in step with the page. Only the
                    // last page hides the close text.
                    override fun onPageSelected(position: Int) {
                        if (position == 4) {
                            dummyView.visibility = View.VISIBLE
                            tvClose.visibility = View.GONE
                        } else {
                            dummyView.visibility = View.GONE
                            tvClose.visibility = View.VISIBLE
                        }

                        // Every dot is updated and redrawn, so exactly one shows as selected.
                        items.forEachIndexed { index, item ->
                            item.isSelected = index == position
                            adapter.notifyItemChanged(index)
                        }
                    }

                    override fun onPageScrollStateChanged(state: Int) {}
                })
                // The default loading image is hidden while the tutorial is shown.
                imageView.visibility = View.GONE
            } else {
                val autoLogin = StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "login_autologin", null) as? String
                Logger.debug("CheckLogic", "${logTag} >> showTutorial() - autologin : ${autoLogin}")
                // Once the tutorial has been seen, the auto-login setting chooses between a token
                // lookup and closing the intro.
                if (autoLogin?.lowercase() == "on") {
                    fetchMyTknInfo()
                } else {
                    finishLoadingImage()
                }
            }
        }
    }

    fun showPermissionInfo() {

        Logger.debug("CheckLogic", "${logTag} >> showPermissionInfo() ")
        startActivity(Intent(this, PermissionInfoActivity::class.java))
    }

    /**
     * Writes a named boolean through Utility.putBoolean. The start-up steps set it to true while
     * running and false when done.
     */
    private fun setUtilityFlag(flag: String, isFlag: Boolean) {
        Utility.putBoolean(flag, isFlag)
    }

    fun showPushMarketingResult(pushEnabled: Boolean, shake: Boolean) {

        val commonDialog = MarketingAgreeDialog(this)
        // Marks the marketing prompt as answered before anything else, whatever the answer.
        PushSettings.instance.setPushMarketingShown(true)

        // The date is formatted in the default locale for the result message.
        val date = Calendar.getInstance(Locale.getDefault()).time.formatDate("yyyy년 M월 d일 H시 m분")
        val pushMessage: String
        val title: String
        if (pushEnabled) {
            pushMessage = "$date\n처리결과 : 해피마트 혜택알림\n수신동의 처리 완료"
            title = "해피마트 마케팅 수신에\n동의 하였습니다."
        } else {
            pushMessage = "$date\n처리결과 : 해피마트 혜택알림\n수신거부 처리 완료"
            title = "해피마트 마케팅 수신에\n거부 하였습니다."
        }

        // The answers are stored in PushAlertInfo whether or not a device ID exists.
        PushAlertInfo.getInstance().init(this)
        PushAlertInfo.getInstance().setMarketingChecked(this, true)
        PushAlertInfo.getInstance().setPushAgree(this, pushEnabled)
        PushAlertInfo.getInstance().setShakeAgree(this, shake)

        // 기기 ID 가 있을 때만 동의 상태 저장 후 서버에 전달
        DeviceIdProvider.getDeviceId(this)?.let { deviceId ->
            PushSettings.instance.setPushMarketingShown(true)
            // With a device ID, the answers are also saved in PushSettings and sent to the server.
            PushSettings.instance.setPushEnabled(pushEnabled)
            PushSettings.instance.setShakeEnabled(shake)

            // Stores an expiry 7,776,000,000 ms, that is 90 days, from now under push_3month.
            StorageManager.getOrCreate().writeData(
                "Dataname_WebStorage_sec",
                "push_3month",
                System.currentTimeMillis() + 7776000000L
            )
            // The consent request goes out here. pushMarketingEnable later watches for its
            // outcome.
            introViewModel.updateDeviceMarketing(shake, deviceId)
        }
        commonDialog.show(title, pushMessage)
        // Closing the result dialog passes the push answer on to pushMarketingEnable.
        commonDialog.setListener { shouldFinish ->
            applyPushMarketing(pushEnabled, shouldFinish)
        }
    }

    fun applyPushMarketing(pushAgree: Boolean, isFinish: Boolean) {
        pushMarketingEnable(pushAgree)
    }

    /**
     * Watches the outcome of the consent request sent in showPushMarketingResult.
     */
    fun pushMarketingEnable(isPushEnabled: Boolean) {
        Logger.debug("CheckLogic", "${logTag} >> pushMarketingEnable() ")

        val deviceId = DeviceIdProvider.getDeviceId(K7Application.getInstance().getCurrentActivity())

        // The observers are attached only when the device ID is non-null and non-empty.
        deviceId?.let {
            if (it.isEmpty() == false) {
                // Any non-null systemData result closes the intro.
                introViewModel.systemData.observe(this) { result ->
                    if (result != null) {
                        finishIntro()
                    }
                }
                // A true systemFlag goes to onPushNetworkError for a retry, and false is ignored.
                introViewModel.systemFlag.observe(this) { isError ->
                    onPushEnabledChanged(isError)
                }
            }
        }
    }

    /**
     * Forced update: yes opens the store, and any other answer closes the app.
     */
    private fun onUpdateConfirmed(shouldFinish: Boolean) {
        if (shouldFinish) {
            goToMarketAndFinish()
        } else {
            finishApp()
        }
    }

    /**
     * Optional update: yes opens the store, and no lets start-up go on as if the version step were
     * done.
     */
    private fun onUpdateLaterAnswer(shouldFinish: Boolean) {
        if (shouldFinish) {
            goToMarketAndFinish()
        } else {
            this.isAppVersionChecked = true
            goShowTutorial()
        }
    }

    /**
     * Only a true value acts: it clears the login flags and the auto-login setting, then closes
     * the intro.
     */
    private fun handleAutoLoginFailure(isFailed: Boolean) {
        if (isFailed) {
            setUtilityFlag("nativeAutoLogin_total", false)
            setUtilityFlag("nativeAutoLogin_introAutoLoginAPI", false)
            StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", "login_autologin", "")
            finishLoadingImage()
        }
    }

    /**
     * Whatever the answer to the notice dialog, auto-login is turned off and the intro closes.
     */
    private fun handleAutoLoginRejected(isConfirmed: Boolean) {
        StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", "login_autologin", "")
        finishLoadingImage()
    }

    /**
     * Both callbacks are empty, so either form of this listener does nothing when called.
     */
    class NetworkErrorDialogListener : DialogInterface.OnClickListener, Function2<DialogInterface, Int, Unit> {
        override fun invoke(p1: DialogInterface, p2: Int) {
        }

        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    class AuthErrorDialogListener : DialogInterface.OnClickListener, Function2<DialogInterface, Int, Unit> {
        override fun invoke(p1: DialogInterface, p2: Int) {
        }

        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    /**
     * Switches between the activity's default imageView and the given image. A failure shows the
     * default and hides mImage, and success hides the default.
     */
    class AppSettingsListener(private val activity: IntroActivity, private val mImage: ImageView) :
        RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            activity.imageView.visibility = View.VISIBLE
            mImage.visibility = View.GONE
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            activity.imageView.visibility = View.GONE
            return false
        }
    }

    /**
     * Wraps a function as an Observer. equals and hashCode use the wrapped function, so two
     * wrappers of the same function compare as equal.
     */
    class ObserverCallback(private val function: (Any?) -> Unit) : Observer<Any?>,
        FunctionAdapter {
        override fun onChanged(o: Any?) {
            function.invoke(o)
        }

        /**
         * Only another object that is both an Observer and a FunctionAdapter can be equal, and
         * only when it wraps the same function.
         */
        override fun equals(other: Any?): Boolean {
            if (other is Observer<*> && other is FunctionAdapter) return getFunctionDelegate() == other.functionDelegate
            return false
        }

        override fun hashCode(): Int {
            return getFunctionDelegate().hashCode()
        }

        override fun getFunctionDelegate(): Function<*> {
            return function
        }
    }

    /**
     * Subclassing TypeToken keeps UserInfo? as a type that Gson can read at run time.
     */
    class UserInfoTypeToken : TypeToken<UserInfo?>()

    class UserInfoTypeToken2 : TypeToken<UserInfo?>()
}
