/*
 * Drives the launch screen shown before the rest of the app. It clears stored web session data,
 * resets the main web view's state and asks IntroViewModel for the app version. Server answers
 * arrive through LiveData observers, and each handler picks the next step. The version check
 * either blocks for an update or registers the device. The app settings result stores agreement
 * flags and requests the ad popup flag, and that result opens the tutorial or the auto-login path,
 * which ends with RESULT_OK. Network and request errors close the task through finishApp. The
 * nested TutorialPagerAdapter pages through seven help images whose last page leads to the
 * marketing consent dialog.
 */
package kr.co.garletia.present.intro

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.firebase.crashlytics.CustomKeysAndValues
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.util.Calendar
import java.util.Locale
import kr.co.garletia.R
import kr.co.garletia.domain.utils.Utility
import kr.co.garletia.domain.utils.toFormatString
import kr.co.garletia.present.BaseActivity
import kr.co.garletia.present.dialogs.MarketingAgreeQuestionDialog
import kr.co.garletia.repository.K7Application
import unnamed.AlertDialogHelper
import unnamed.AppLogger
import unnamed.AppPrefs
import unnamed.ConfirmDialog
import unnamed.DeviceIdHelper
import unnamed.IntroImageVersion
import unnamed.IntroWebFragment
import unnamed.PrefsHelper
import unnamed.PushSettingsResult
import unnamed.ResultDialog
import unnamed.SecureStorage
import unnamed.SessionManager
import unnamed.AdPopupResult
import unnamed.IntroSettingsResult
import unnamed.VersionCheckResponse

@Suppress("IMPLICIT_CAST_TO_ANY")
class IntroActivity_ : BaseActivity() {

    private var lastTime: Long = 0
    /**
     * Checked first by each LiveData handler below; while it is true the handler returns without
     * acting. onCreate sets it to false before any observer is registered.
     */
    private var isDestroyed = false
    private lateinit var mCurrentView: FrameLayout
    private lateinit var mImageView: ImageView
    /**
     * Each of these three counters is raised only when its matching error LiveData reports an
     * unhandled error. Only pushErrorCount decides whether a retry happens; the other two only
     * appear in toast text.
     */
    private var networkErrorCount = 0
    private var imageVersionErrorCount = 0
    private var pushErrorCount = 0
    /**
     * Only assigned on the first-run tutorial path of showPermissionInfo, so it must not be read
     * before that branch has run.
     */
    private lateinit var mTutorialLayout: FrameLayout
    private val TAG = "IntroImageActivity"
    /**
     * Built on first access with a factory that receives this activity and the application. The
     * observers registered in onCreate are the first access, so the ViewModel exists before
     * resetSession asks it for the app version.
     */
    private val viewModel: IntroViewModel by lazy {
        ViewModelProvider(this, IntroViewModel.Factory(this, application)).get(IntroViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        AppLogger.log(TAG, "onCreate() " )
        super.onCreate(savedInstanceState)

        // The theme is applied before setContentView so the inflated layout picks it up.
        onActivityCreateSetTheme(this)
        isDestroyed = false
        setContentView(R.layout.activity_intro_image)
        // mCurrentView is the container that later hosts the tutorial pager; mImageView holds the
        // launch animation started in onStart.
        mCurrentView = findViewById(R.id.tutorial)
        mImageView = findViewById(R.id.imageView)

        // Drops the web session store on every launch; the web storage store read later for
        // auto-login is a different store and is left untouched.
        SecureStorage.instance.clear("Dataname_WebSession_sec")
        // All result observers are attached before resetSession runs, so no answer to the version
        // request is emitted while nothing is listening.
        observeVersionCheck()    // 앱 버전 체크 정보 수신
        observeIntroImage()      // 인트로 이미지 버전 체크 정보 수신 와 인트로 이미지 수신
        observeAppSettings()

        lastTime = 0
        // API 연결 오류 수신
        viewModel.networkError.observe(this) { isNetworkError ->
            onNetworkErrorChanged(this@IntroActivity_, isNetworkError)
        }
        // Runs last because it ends by calling requestAppVersion, which starts the whole result
        // chain.
        resetSession()
    }

    override fun onResume() {
        super.onResume()
        // Registers this screen as the application's current activity. DeviceIdHelper and the
        // display metrics lookup read getCurrentActivity(), so those calls see this screen only
        // after this has run.
        K7Application.instance.get().setCurrentActivity(this)
    }

    override fun onStart() {
        super.onStart()
        val currImageView = mImageView
        // The safe cast yields null when the image drawable is not an AnimationDrawable, and then
        // nothing is started.
        val animation: AnimationDrawable? = currImageView.getDrawable() as? AnimationDrawable
        animation?.start()
    }

    private fun observeAppSettings() {
        AppLogger.log(TAG, "appSettings() ")
        // These three observers form a chain. The app settings result ends in requestAdPopup, and
        // the ad popup result ends in showPermissionInfoOrAutoLogin.
        viewModel.adPopupResult.observe(this) { adPopup ->
            handleAdPopupResult(this@IntroActivity_, adPopup)
        }
        viewModel.pushInfoResult.observe(this) { pushSettings ->
            onPushSettingsReady(this@IntroActivity_, pushSettings)
        }
        viewModel.appSettingsResult.observe(this) { settings ->
            handleAppSettingResult(this@IntroActivity_, settings)
        }
    }

    private fun handleAdPopupResult(activity: IntroActivity_, adPopup: AdPopupResult?) {
        if (activity.isDestroyed) return
        if (adPopup != null) {
            // A null showAdPopup is stored as "OFF". When adPopup itself is null nothing is
            // written, but the flow still continues to the permission and tutorial step below.
            K7Application.instance.get().getSharedPreferences("popup", 0)?.edit()?.apply {
                putString("show_ad_popup", adPopup.showAdPopup ?: "OFF")?.commit()
            }
        }
        showPermissionInfoOrAutoLogin()
    }

    private fun onPushSettingsReady(activity: IntroActivity_, pushSettings: PushSettingsResult?) {
        if (activity.isDestroyed) return
        // Sends the same os/deviceId map as sendDeviceInfo, with a null device id sent as an empty
        // string. The pushSettings value itself is not read.
        val deviceId = DeviceIdHelper.getDeviceId(K7Application.instance.get().getCurrentActivity())
        val map = hashMapOf<String, String?>("os" to "A", "deviceId" to deviceId.orEmpty())
        viewModel.registerDevice(map)
    }

    private fun handleAppSettingResult(activity: IntroActivity_, appSetting: IntroSettingsResult) {
        if (activity.isDestroyed) return
        // Only the first list entry is used, and an empty list gives null so the flag block is
        // skipped.
        val item = appSetting.let {
            if (it.data.list.size > 0) it.data.list.first() else null
        }
        item?.let {
            // Flags are copied only when the entry carries no error code. An empty flag leaves the
            // saved preference unchanged, and any value other than "Y" (for example "N") stores
            // false.
            if (it.errorCode.isNullOrEmpty()) {
                if (!it.pushYn.isNullOrEmpty())
                    AppPrefs.instance!!.setPushAgree(it.pushYn == "Y", false)
                if (!it.locationYn.isNullOrEmpty())
                    AppPrefs.instance!!.setLocationAgree(it.locationYn == "Y", true)
                if (!it.adYn.isNullOrEmpty())
                    AppPrefs.instance!!.setAdAgree(it.adYn == "Y", true)
                if (!it.nightPushYn.isNullOrEmpty())
                    AppPrefs.instance!!.setNightPush(it.nightPushYn == "Y")
            }
        }

        // agreeDate is saved from the first entry even when that entry has an error code, unlike
        // the flags above.
        if (appSetting.data.list.size != 0) {
            val appSettingValue = appSetting.data.list.first()
            if (!appSettingValue.agreeDate.isNullOrEmpty()) {
                AppPrefs.instance!!.setAgreeDate(appSettingValue.agreeDate)
            }
        }
        // Always reached, even with an empty list, so the ad popup request and the next steps
        // still run.
        refreshAppSettings()
    }

    private fun refreshAppSettings() {
        viewModel.requestAdPopup()
    }

    private fun observeVersionCheck() {
        AppLogger.log(TAG, "appVersionCheck() ")
        viewModel.versionCheckResult.observe(this) { versionCheck ->
            handleVersionCheckResult(this@IntroActivity_, versionCheck)
        }
        // A version check network error leads to a dialog whose close ends the app.
        viewModel.versionCheckError.observe(this) { isNetworkError ->
            onVersionCheckNetworkErrorChanged(this@IntroActivity_, isNetworkError)
        }
    }

    private fun handleVersionCheckResult(activity: IntroActivity_, versionCheck: VersionCheckResponse?) {
        if (activity.isDestroyed) return
        versionCheck?.let { versionCheckValue ->
            val currentVersion = Utility.instance.getAppVersion(activity)
            var isVersion = ""
            versionCheckValue.data?.list?.firstOrNull()?.let { item ->
                if ((item.version?.compareTo(currentVersion) ?: 0) >= 1) {
                    // Outcomes: "Y" forces an update, where Cancel finishes the app. "N" offers an
                    // update at most once per calendar day. Any other value, including null, just
                    // registers the device.
                    when {
                        item.updateType?.uppercase().equals("Y") -> {
                            activity.showVersionUpdateConfirm(
                                title = "업데이트 안내",
                                message = "새로운 버전이 등록되었습니다.\n업데이트를 하셔야 서비스 이용이 가능합니다.\n마켓으로 이동하여 업데이트하시겠습니까?",
                                okText = "업데이트",
                                cancelText = "종료하기",
                                onCancel = { activity.finishApp() }
                            )
                            // isVersion only records that a newer version was seen; while it stays
                            // empty (no list item, or not newer), the check at the end registers
                            // the device.
                            isVersion = "a"
                        }
                        item.updateType?.uppercase().equals("N") -> {
                            isVersion = "b"
                            val preferences = PrefsHelper.getPreferences(K7Application.instance.get())
                            // Holds the last day (yyyyMMdd) the optional update prompt was shown.
                            // If today matches, the prompt is skipped and the device is registered
                            // directly.
                            val checkTodayDate = preferences.getString("updateDailyCheck", "")
                            val currentDate = Calendar.getInstance(Locale.getDefault()).time.toFormatString("yyyyMMdd")
                            if (checkTodayDate.equals(currentDate)) {
                                activity.sendDeviceInfo()
                            } else {
                                // The date is written before the dialog is shown, so dismissing
                                // the app while the dialog is open still counts as today's prompt.
                                preferences.edit().putString("updateDailyCheck", currentDate).commit()
                                activity.showVersionUpdateConfirm(
                                    title = "업데이트 안내",
                                    message = "새로운 버전이 등록되었습니다.\n업데이트를 하시면 더 많은 혜택을 받을 수 있습니다.\n마켓으로 이동하여 업데이트하시겠습니까?",
                                    okText = "업데이트",
                                    cancelText = "닫기",
                                    onCancel = { activity.sendDeviceInfoFromDialog() }
                                )
                            }
                        }
                        else -> {
                            isVersion = "c"
                            activity.sendDeviceInfo()
                        }
                    }
                } else null
            }
            // Reached when there is no data item or the server version is not greater. isVersion
            // is set in every branch of the when, so any newer version skips this line.
            if (isVersion.isEmpty()) {
                activity.sendDeviceInfo()
            }
        }
    }

    private fun onVersionCheckNetworkErrorChanged(activity: IntroActivity_, isNetworkError: Boolean?) {
        if (activity.isDestroyed) return
        if (isNetworkError == true) {
            activity.showVersionCheckNetworkError()
        }
    }

    private fun showVersionCheckNetworkError() {
        AlertDialogHelper(this).apply {
            setOnClose { finishApp() }
            // The third argument is a fixed code string shown alongside the message; closing the
            // dialog ends the task.
            show("오류", "접속에 실패하였습니다. 잠시 후 다시 실행해주세요.", "Chk Ver Network Error Code : 101")
        }
    }

    private fun showVersionUpdateConfirm(title: String, message: String, okText: String, cancelText: String, onCancel: () -> Unit) {
        ConfirmDialog(this).apply {
            // The same OK callback receives true for the confirm button and false otherwise.
            // Confirming opens the market, and any other choice runs the caller-supplied onCancel.
            setOnOk { confirmed -> onVersionUpdateConfirmed(confirmed, onCancel) }
            show(title, message, null, okText, cancelText)
        }
    }

    private fun onVersionUpdateConfirmed(confirmed: Boolean, onCancel: () -> Unit) {
        if (confirmed) openMarket() else onCancel()
    }

    // 인트로 이미지 관련 처리를 위한 observer 함수
    private fun observeIntroImage() {
        AppLogger.log(TAG, "introImageVersionCheck() " )
        // The version observer either loads the cached image file or asks the ViewModel to
        // download a new one, and the download result arrives in the introImage observer below.
        viewModel.introImageVersion.observe(this) { version ->
            handleIntroImageVersion(this@IntroActivity_, version)
        }
        viewModel.introImage.observe(this) { bitmap ->
            handleIntroImage(this@IntroActivity_, bitmap)
        }
        viewModel.requestError.observe(this) { isError ->
            onImageVersionErrorChanged(this@IntroActivity_, isError)
        }
    }

    private fun handleIntroImageVersion(activity: IntroActivity_, version: IntroImageVersion?) {
        if (activity.isDestroyed) return
        if (version == null || version.data == null) return
        // version.data must be a decimal integer string; a non-numeric value throws
        // NumberFormatException from this line.
        val versionNumber = Integer.parseInt(version.data)
        val serverUrl = String.format(
            Locale.KOREA, "%s%s%s.png",
            "https://www.shop.example/",
            "upload_new/introimage/",
            version.data
        )
        // A default of -1 makes the first launch always download. For example, a stored 12 with
        // server data "12" reuses the cached file, while server data "13" starts a download.
        val newVersionNumber = PrefsHelper.getPreferences(activity)
            .getInt("currentIntroVersion", -1)
        if (newVersionNumber != versionNumber) {
            activity.viewModel.downloadIntroImage(serverUrl, activity, versionNumber)
        } else {
            // The cached image is read from the file "IntroImage" directly inside the app's data
            // directory.
            val filePath = activity.applicationInfo.dataDir
            val imageFile = File(filePath, "IntroImage")
            val bitmap = BitmapFactory.decodeFile(imageFile.absolutePath)
            activity.findViewById<View>(R.id.layout).background =
                BitmapDrawable(activity.resources, bitmap)
        }
    }

    private fun handleIntroImage(activity: IntroActivity_, bitmap: Bitmap?) {
        if (activity.isDestroyed) return
        val layout = activity.findViewById<View>(R.id.layout)
        // A null bitmap leaves the current background as it is.
        bitmap?.let {
            layout.background = BitmapDrawable(activity.resources, it)
        }
    }

    private fun onImageVersionErrorChanged(activity: IntroActivity_, isError: Boolean?) {
        if (activity.isDestroyed) return
        if (isError == true) {
            activity.handleImageVersionError()
        }
    }

    private fun onNetworkErrorChanged(activity: IntroActivity_, isNetworkError: Boolean?) {
        if (activity.isDestroyed) return
        if (isNetworkError == true) {
            activity.handleNetworkError()
        }
    }

    private fun handleImageVersionError() {
        // Acts only when the ViewModel reports the error as not yet handled; a null value there
        // throws at the !! operator. After resetting the request state and showing two toasts, the
        // app is closed with no retry.
        if (!viewModel.isImageVersionErrorHandled.value!!) {
            imageVersionErrorCount++
            Toast.makeText(this, "Image Version Check Error : $imageVersionErrorCount", Toast.LENGTH_SHORT).show()
            viewModel.resetImageVersionRequest()
            val isVisible = viewModel.imageVersionLoading
            isVisible.m(false)
            viewModel.imageVersionRetry.m(false)
            Toast.makeText(
                this,
                "Image Version Check 연결에 실패 하였습니다. : $imageVersionErrorCount",
                Toast.LENGTH_SHORT
            ).show()
            finishApp()
        }
    }

    private fun handleNetworkError() {
        // Same guard as the image version path, but the user sees a dialog with the ViewModel's
        // error code, and closing it ends the task.
        if (!viewModel.isNetworkErrorHandled.value!!) {
            networkErrorCount++
            Toast.makeText(this, "Network Error : $networkErrorCount", Toast.LENGTH_SHORT).show()
            viewModel.resetNetworkRequest()
            val isVisible = viewModel.networkLoading
            isVisible.m(false)
            viewModel.networkRetry.m(false)
            Toast.makeText(
                this,
                "Network 연결에 실패 하였습니다. : $networkErrorCount",
                Toast.LENGTH_SHORT
            ).show()
            AlertDialogHelper(this).apply {
                setOnClose { finishApp() }
                show("오류", "접속에 실패하였습니다. 잠시 후 다시 실행해주세요.", "Network Error Code : " + viewModel.networkErrorCode.value.toString() + " ")
            }
        }
    }

    private fun sendDeviceInfoFromDialog() {
        sendDeviceInfo()
    }

    private fun openMarketingDialog() {
        showMarketingAgreeDialog()
    }

    private fun openMarket() {
        openMarketForUpdate()
    }

    private fun enableMarketingFromDialog(isEnable: Boolean) {
        enableMarketingPush(isEnable)
    }

    /**
     * Saves the choice locally, then waits for the server's answer through observers. With no
     * device id there is nothing to send, so the screen finishes at once.
     */
    private fun enableMarketingPush(isEnable: Boolean) {
        AppLogger.log(TAG, "pushMarketingEnable() - isEnable : $isEnable ")
        AppPrefs.instance!!.setMarketingPush(isEnable)
        val deviceId = DeviceIdHelper.getDeviceId(K7Application.instance.get().getCurrentActivity())
        if (!deviceId.isNullOrEmpty()) {
            // Each call attaches new observers to these LiveData. requestError is also observed by
            // observeIntroImage, so a value emitted after this point reaches both handlers.
            viewModel.pushMarketingResult.observe(this) { pushMarketingResult ->
                handleMarketingSettingResult(this@IntroActivity_, pushMarketingResult)
            }
            viewModel.requestError.observe(this) { isError ->
                onPushErrorChanged(this@IntroActivity_, isError)
            }
        } else {
            finishWithResult()
        }
    }

    private fun handleMarketingSettingResult(activity: IntroActivity_, pushMarketingResult: PushSettingsResult?) {
        if (activity.isDestroyed) return
        // Any non-empty result code finishes the screen; the code's value is not inspected.
        if (pushMarketingResult != null && pushMarketingResult.data.resultCode.isNotEmpty()) {
            finishWithResult()
        }
    }

    private fun onPushErrorChanged(activity: IntroActivity_, isError: Boolean?) {
        if (activity.isDestroyed) return
        if (isError == true) {
            activity.handlePushError()
        }
    }

    private fun handlePushError() {
        // Retries while the count is below 3. The first and second errors resend the saved
        // marketing choice, and the third shows a toast and ends the app.
        if (!viewModel.isPushErrorHandled.value!!) {
            pushErrorCount++
            Toast.makeText(this, "Push 수신동의 Error : $pushErrorCount", Toast.LENGTH_SHORT).show()
            viewModel.resetPushRequest()
            val isVisible = viewModel.pushLoading
            isVisible.m(false)
            viewModel.pushRetry.m(false)
            if (pushErrorCount < 3) {
                val marketingAgree = AppPrefs.instance!!.isMarketingPush()
                val deviceId = DeviceIdHelper.getDeviceId(K7Application.instance.get().getCurrentActivity())
                // Without a device id no retry request is sent, yet the counter has still been
                // raised.
                if (!deviceId.isNullOrEmpty()) {
                    viewModel.updateMarketingPush(marketingAgree, deviceId)
                }
            } else {
                Toast.makeText(
                    this,
                    "Push 수신동의 연결에 실패 하였습니다. : $pushErrorCount",
                    Toast.LENGTH_SHORT
                ).show()
                finishApp()
            }
        }
    }

    private fun openMarketForUpdate() {
        val packageName = packageName
        // Uses the market: URI scheme with this app's package name, and then closes the task, so
        // returning from the store does not land back on this screen.
        val uri = Uri.parse("market://details?id=$packageName")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
        finishApp()
    }

    private fun finishApp() {
        // Removes the whole task, not only this activity.
        finishAndRemoveTask()
    }

    private fun showPermissionInfoOrAutoLogin() {
        showPermissionInfo()
    }

    private fun finishWithResult() {
        // Several paths can reach this method (auto-login failures, empty login data, marketing
        // results), and the isFinishing guard keeps a second call from setting a result again.
        if (isFinishing) return
        // Hands the launching intent back unchanged as the result data.
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun showPermissionInfo() {
        val prefs = AppPrefs.instance!!
        // Starts the permission info screen without waiting for it. The tutorial or auto-login
        // step below runs right away on top of that launch.
        if (!prefs.isPermissionInfoShown()) {
            showPermissionInfoScreen()
        }

        val context = K7Application.instance.get().getCurrentActivity()
        val currentVersion = Utility.instance.getAppVersion(context)
        var lastVersion: String = prefs.getLastVersion() ?: ""
        var lastCount = prefs.getTutorialCount()

        // With no saved version, the current version is stored and the count is forced to 0, which
        // sends a fresh install into the tutorial.
        if (lastVersion.isEmpty()) {
            lastVersion = currentVersion
            prefs.setLastVersion(lastVersion)
            lastCount = 0
        }

        // A saved count of 0 or less means the tutorial has not been completed.
        if (lastCount < 1) {
            // 최초 실행

            val dm = DisplayMetrics()

            // getRealMetrics on the context's display is used from Android R (API 30) on; older
            // versions use the deprecated default display.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                context.display?.getRealMetrics(dm)
            } else {
                @Suppress("DEPRECATION")
                context.windowManager.defaultDisplay.getMetrics(dm)
            }

            // The count becomes at least 1 here, so a later launch skips the tutorial even if the
            // user leaves before the last page.
            prefs.setTutorialVersion(currentVersion)
            lastCount += 1
            prefs.setTutorialCount(lastCount)

            mTutorialLayout = FrameLayout(context)
            val pager = ViewPager(context)

            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            val adapter = TutorialPagerAdapter(context)
            adapter.setNextCallback {
                // Index 6 is the seventh and last image. Pressing next there closes the tutorial
                // and opens the marketing dialog instead of moving on.
                if (pager.currentItem == 6) {
                    mCurrentView.removeView(mTutorialLayout)
                    mCurrentView.visibility = View.GONE
                    openMarketingDialog()
                } else {
                    pager.setCurrentItem(pager.currentItem + 1, true)
                }
                // Runs after either branch and saves one more than the pager's current index.
                AppPrefs.instance!!.setTutorialCount((pager.currentItem + 1))
            }
            adapter.setDoneCallback {
                mCurrentView.removeView(mTutorialLayout)
                mCurrentView.visibility = View.GONE
                openMarketingDialog()
            }
            pager.adapter = adapter
            mTutorialLayout.addView(pager, params)
            mCurrentView.addView(mTutorialLayout)

            // The tutorial is shown in place of the launch animation view.
            mCurrentView.visibility = View.VISIBLE
            mImageView.visibility = View.GONE
        } else {
            // The saved value must be a String equal to "on" ignoring case; a missing or
            // non-String value takes the else branch.
            val autoLogin = SecureStorage.instance.get("Dataname_WebStorage_sec", "login_autologin", null) as? String
            if (autoLogin?.lowercase() == "on") {
                requestSavedLoginInfo()
            } else {
                finishWithResult()
            }
        }
    }

    private fun showPermissionInfoScreen() {
        val intent = Intent(this, PermissionInfoActivity::class.java)
        startActivity(intent)
    }

    private fun requestSavedLoginInfo() {
        AppLogger.log(TAG, "getMyTknInfoId() " )
        val savedId = SecureStorage.instance.get("Dataname_WebStorage_sec", "login_saved_id", null)
        val savedIdStr = savedId as? String
        // The observer is attached before requestTknInfo is called, so the answer cannot arrive
        // unobserved.
        if (!savedIdStr.isNullOrEmpty()) {
            viewModel.tknInfoResult.observe(this) { result ->
                if (isDestroyed) return@observe
                if (result != null) {
                    // "9999" and an empty result are both treated as failures and just finish the
                    // screen.
                    if (result.data.result.isNotEmpty() && result.data.result != "9999") {
                        val fragment = IntroWebFragment()
                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.q(R.id.introWebView, fragment)
                        transaction.i()
                        // The fragment container is made visible and the URLs and token values are
                        // handed over, with null fields passed as empty strings.
                        findViewById<View>(R.id.introWebView).visibility = View.VISIBLE
                        fragment.setUrls(
                            result.data.webUrl.orEmpty(),
                            result.data.callbackUrl.orEmpty(),
                            result.data.tokenId.orEmpty(),
                            result.data.tokenKey.orEmpty(),
                            result.data.userKey.orEmpty(),
                            result.data.extra.orEmpty()
                        )
                    } else {
                        finishWithResult()
                    }
                } else {
                    try {
                        // Throws and catches at once, so there is an exception object to log and
                        // to send to Crashlytics with the saved id and context keys. After that
                        // the screen finishes.
                        throw NullPointerException()
                    } catch (e: Exception) {
                        AppLogger.log(TAG, "getMyTknInfoId - $e")
                        val keysAndValues = CustomKeysAndValues.Builder()
                            .putString("os", "AOS")
                            .putString("login_saved_id", savedIdStr)
                            .putString("class", "IntoryActivity - MyTknInfoldResult")
                            .putString("err msg", e.message.toString())
                            .build()
                        FirebaseCrashlytics.getInstance().setCustomKeys(keysAndValues)
                        FirebaseCrashlytics.getInstance().recordException(e)
                        finishWithResult()
                    }
                }
            }
            viewModel.requestTknInfo()
        } else {
            finishWithResult()
        }
    }

    private fun showMarketingAgreeDialog() {
        MarketingAgreeQuestionDialog(this).apply {
            setMessages("고객님께 추천상품, 이벤트, 할인쿠폰에 대한 정보를 제공해 드립니다.", "* Push 알림은 마이페이지 > 설정에서 변경 가능합니다.")
            // isEnable is the user's answer. A result dialog shows a timestamp and a consent or
            // refusal message.
            setOnResult { isEnable ->
                ResultDialog(this@IntroActivity_).apply {
                    // Formats the current local time as year, month, day, hour and minute without
                    // zero padding.
                    val time = Calendar.getInstance(Locale.getDefault()).time.toFormatString("yyyy년 M월 d일 H시 m분")
                    var pushMarketResult = ""
                    var pushMarketDetailResult = ""

                    if (isEnable) {
                        pushMarketResult = "$time\n처리결과 : 한빛마트 혜택알림\n수신동의 처리 완료"
                        pushMarketDetailResult = "한빛마트 마케팅 수신에\n동의 하였습니다."
                    } else {
                        pushMarketResult = "$time\n처리결과 : 한빛마트 혜택알림\n수신거부 처리 완료"
                        pushMarketDetailResult = "한빛마트 마케팅 수신에\n거부 하였습니다."
                    }

                    val deviceId = DeviceIdHelper.getDeviceId(K7Application.instance.get().getCurrentActivity())
                    // The server update is sent as soon as the result dialog is built, before the
                    // user confirms. Only a null id skips it, so an empty id is still sent.
                    if (deviceId != null) {
                        viewModelOf(this@IntroActivity_).updateMarketingPush(isEnable, deviceId)
                    }
                    setResult(pushMarketDetailResult, pushMarketResult)
                    // Confirming runs enableMarketingPush, which saves the flag and waits for the
                    // server's marketing result before finishing. The asked flag and the push flag
                    // are then saved again.
                    setOnConfirm {
                        enableMarketingFromDialog(isEnable)
                        AppPrefs.instance?.setMarketingAsked(true)
                        AppPrefs.instance?.setMarketingPush(isEnable)
                    }
                }
            }
        }
    }

    private fun sendDeviceInfo() {
        val deviceId = DeviceIdHelper.getDeviceId(K7Application.instance.get().getCurrentActivity())
        // A null device id is sent as an empty string rather than skipping the request.
        val map = hashMapOf<String, String?>("os" to "A", "deviceId" to deviceId.orEmpty())
        viewModel.registerDevice(map)
    }

    private fun viewModelOf(activity: IntroActivity_): IntroViewModel {
        return activity.viewModel
    }

    private fun resetSession() {
        AppLogger.log(TAG, "resetSession() " )
        // Runs on the main thread because it touches the main fragment's WebView.
        CoroutineScope(Dispatchers.Main).launch {
            // Auto-login compares ignoring case, while the id-save flag must be exactly "on".
            val autoLogin = (SecureStorage.instance.get("Dataname_WebStorage_sec", "login_autologin", null) as? String)?.lowercase() == "on"
            val idSave = (SecureStorage.instance.get("Dataname_WebStorage_sec", "login_save_id", null) as? String) == "on"

            SecureStorage.instance.get("Dataname_WebStorage_sec", "login_saved_id", null) as? String

            // Without auto-login, web cache, history and cookies of a live main activity are
            // cleared. A saved id keeps the stored id through clearSession; otherwise clearAll is
            // used.
            if (!autoLogin) {
                if (K7Application.instance.get().isMainActivityAlive()) {
                    val activity = K7Application.instance.get().getMainActivity()
                    val webView = K7Application.instance.get().getMainFragment().getWebView()

                    webView.apply {
                        clearCache(true)
                        clearHistory()
                    }
                    Utility.instance.clearCookies(activity)
                    if (!idSave) {
                        SessionManager.clearAll()
                    } else {
                        SessionManager.clearSession()
                    }
                }
            }

            // Whether or not anything was cleared, a live main fragment is pointed back at the web
            // URL's main.do page, then the application is told the session was reset.
            if (K7Application.instance.get().isMainFragmentAlive()) {
                K7Application.instance.get().getMainFragment().loadUrl(Utility.instance.getWebUrl() + "main.do")
            }
            K7Application.instance.get().onSessionReset()

            // Starts the result chain that the observers registered in onCreate respond to.
            viewModelOf(this@IntroActivity_).requestAppVersion()
        }
    }

    /**
     * Backs the tutorial ViewPager with one inflated page per drawable. The two callbacks let the
     * activity decide what the next and done buttons do.
     */
    class TutorialPagerAdapter(private val context: Context) : PagerAdapter() {

        /**
         * Order matters: index 6 (help07) is treated as the last page both here and in the
         * activity's next callback.
         */
        private val imageResIds = intArrayOf(
            R.drawable.help01,
            R.drawable.help02,
            R.drawable.help03,
            R.drawable.help04,
            R.drawable.help05,
            R.drawable.help06,
            R.drawable.help07
        )

        /**
         * Left null until the activity sets them, and the click listeners use safe calls, so a
         * button clicked before then does nothing.
         */
        private var nextCallback: (() -> Unit)? = null
        private var doneCallback: (() -> Unit)? = null

        fun setNextCallback(callback: () -> Unit) {
            this.nextCallback = callback
        }

        fun setDoneCallback(callback: () -> Unit) {
            this.doneCallback = callback
        }

        override fun getCount(): Int = imageResIds.size

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = container.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // attachToRoot is false because the view is added to the container explicitly below.
            val view = inflater.inflate(R.layout.custom_layout, container, false)

            view.findViewById<ImageView>(R.id.helpImage)
                .setImageResource(imageResIds[position])

            view.findViewById<FrameLayout>(R.id.layoutBottom)
                .visibility = if (position == 6) View.VISIBLE else View.GONE

            view.findViewById<TextView>(R.id.view_last_txt)
                .setOnClickListener {
                    nextCallback?.invoke()
                }

            view.findViewById<ImageView>(R.id.view_last_img)
                .setOnClickListener {
                    doneCallback?.invoke()
                }

            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The key object is the page view returned by instantiateItem, so it can be cast back
            // and removed directly.
            container.removeView(`object` as View)
        }
    }
}
