/*
 * Lets web pages in a HybridWebView call native device features. The page names a command and
 * sends a JSON argument array; jsExec finds the public method with that exact name and calls it
 * with the parsed array and the page's callback ID. Each command reads or writes shared state,
 * such as StorageManager sections, PushSettings, LoginManager, CouponManager or the current
 * activity reached through K7Application. Most commands then answer through the web view's
 * RequestToWebHandler.callbackFromNative. The web view is held weakly, so every command re-reads
 * browser and drops its answer once the view is gone.
 */
package kr.co.garletia.domain.plugin

import app.analytics.TrackerManager
import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import app.auth.MemberInfo
import com.braze.Braze
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.zxing.BarcodeFormat
import app.coupon.CouponManager
import app.location.LocationService
import login.LoginManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.PermissionResultRunnable
import kr.co.garletia.domain.push.PushManager
import kr.co.garletia.domain.device.SecureManager
import kr.co.garletia.repository.contact.Contact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import security.SecurityCallback
import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException
import java.util.Date
import kr.co.garletia.domain.utils.Utility
import kr.co.garletia.present.BaseActivity
import kr.co.garletia.present.advertisement.AdType
import kr.co.garletia.present.barcode.BarcodeActivity
import kr.co.garletia.present.contact.ContactListActivity
import kr.co.garletia.present.dialogs.CustomConfirmDialog
import kr.co.garletia.present.intro.IntroActivity
import kr.co.garletia.present.main.MainActivity
import kr.co.garletia.present.qrbarcode.QRCodeScanActivity
import kr.co.garletia.present.webview.HybridWebView
import kr.co.garletia.repository.K7Application
import storage.AppInfo
import storage.DeviceIdProvider
import storage.PushSettings
import storage.ShakeSensorManager
import android.hardware.Sensor
import android.hardware.SensorManager
import storage.StorageManager
import app.brivatia.AesCipher
import app.brivatia.Logger
import app.brivatia.BrivaTiaManager

/**
 * One bridge per HybridWebView. Every public method with the (JSONArray?, String?) parameter shape
 * is a command the page can reach by name. Renaming such a method, or changing its parameter list,
 * takes it out of the page's reach without any compile error.
 */
@Suppress("UNUSED_PARAMETER", "unused")
open class RequestFromWeb(webview : HybridWebView) {
    /**
     * A weak reference, so this bridge never keeps a destroyed web view alive. After the view is
     * collected, browser returns null and each command skips its work or its callback.
     */
    private var mWebviewref: WeakReference<HybridWebView>? = WeakReference(webview)
    /**
     * Written only by etc_enableGoback and read only through canGoBack(). It starts false, so back
     * navigation stays off until the page turns it on.
     */
    private var mCangoback : Boolean = false
    /**
     * Non-null only while a retry from etc_retryLastFailingUrl is waiting to fire. It also acts as
     * the guard that rejects a second retry during that window.
     */
    private var mCurrentfailingurl : String? = null

    /**
     * Re-read on every use instead of being cached in a local field, because the referent can
     * vanish between two commands or inside a deferred block.
     */
    val browser: HybridWebView?
        get() = mWebviewref?.get()

    /**
     * Reports the flag last set by the page through etc_enableGoback, not the web view's own
     * history; etc_historyBack consults the history instead.
     */
    fun canGoBack(): Boolean { return mCangoback }

    fun jsExec(functionName: String?, argument: String?, callbackID: String?) {
        // The page calls in on its JavaBridge thread; the commands touch views and the page, so they run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The posted call re-enters jsExec on the main looper, where the thread check passes
            // and dispatch continues. The original call returns at once, so the page never gets a
            // synchronous result from any command.
            Handler(Looper.getMainLooper()).post { jsExec(functionName, argument, callbackID) }
            return
        }
        try {
            // Every command must declare exactly these two parameter types, in this order, or the
            // reflective lookup below cannot find it.
            val methodParamsTypes = arrayOf(JSONArray::class.java, String::class.java)
            Logger.debugFormat(TAG, "jsExec1() - functionName:%s, argument:%s, callbackID:%s", functionName ?: "null", argument ?: "null", callbackID ?: "null")
            // A missing argument, or the literal text null in any letter case, becomes an empty
            // array, so commands reached here always get a non-null array. Other text must parse
            // as a JSON array, for example "[true]" gives one element; otherwise the JSONException
            // below is logged and no command runs.
            val argArray = if (argument == null || argument.equals("null", true)) JSONArray() else JSONArray(argument)
            // This command is called directly instead of going through the reflective lookup.
            if (functionName.equals("etc_startAppSecureCheck")) {
                etc_startAppSecureCheck(argArray, callbackID)
            } else {
                // getDeclaredMethod matches the exact, case-sensitive name and only methods
                // declared on RequestFromWeb itself, not on subclasses. So
                // pageLoad_closeCurrentPopup and PageLoad_closeCurrentPopup are two separate
                // commands, and handleContactPickResult, whose parameter types differ, can never
                // be reached from a page.
                val pluginMethod = RequestFromWeb::class.java.getDeclaredMethod(functionName, *methodParamsTypes)
                // An exception thrown inside a command, such as a JSONException from getBoolean or
                // a NumberFormatException from a parse, arrives wrapped in
                // InvocationTargetException and is only logged. The page then gets no callback for
                // that call.
                pluginMethod.invoke(this, argArray, callbackID)
            }
        } catch (e: JSONException) { Logger.error(TAG, "JSONException during executing jsExec() - JSON Error - ${e.localizedMessage}")
        } catch (e: NoSuchMethodException) { Logger.error(TAG, "NoSuchMethodException during executing jsExec() - Method not found - ${e.localizedMessage}")
        } catch (e: InvocationTargetException) { Logger.error(TAG, "InvocationTargetException during executing jsExec() - JSON Error#1 - ${e.localizedMessage}")
        } catch (e: IllegalAccessException) { Logger.error(TAG, "IllegalAccessException during executing jsExec() - JSON Error - ${e.localizedMessage}") }
    }

    // deviceInfo 관련 함수
    /**
     * 기기고유번호 반환
     * @param argArray [null]
     * @param callbackId JS callback function ID
     */
    fun deviceInfo_getDeviceID(argArray: JSONArray?, callbackId: String?) {
        val webview = browser
        if (webview != null) {
            // The ID comes from DeviceIdProvider using the web view's context, so this command
            // does nothing at all when the view is gone.
            val deviceID = DeviceIdProvider.getDeviceId(webview.context)
            // A null or empty ID is answered with a callback that carries no arguments, not with
            // an empty string, so the page can tell "no ID" from a real value.
            if (deviceID != null && deviceID.isNotEmpty()) {
                webview.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(deviceID), null)
            } else {
                webview.getRequestToWebHandler()?.callbackFromNative(callbackId, null, null)
            }
        }
    }

    /**
     * 앱 버전 반환
     * @param argArray [null]
     * @param callbackId JS callback function ID
     */
    fun deviceInfo_getAppVersion(argArray: JSONArray?, callbackId: String?) {
        val webview = browser
        if (webview != null)
            // Answers with the single version-name string taken from Utility.getAppVersionName for
            // this app's context.
            webview.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(Utility.getAppVersionName(webview.context)), null)
    }

    /**
     * 자동로그인 설정 정보 반환
     * @param argArray [null]
     * @param callbackId JS callback function ID
     *
     * @return
     * {
     * 	"autoLoginYn" : "Y", // 자동로그인 설정 플래그
     * 	"userId" : "userId" // 자동로그인 설정 시 저장된 회원번호
     * }
     */
    fun deviceInfo_getAutoLoginInfo(argArray: JSONArray?, callbackId: String?) {
        // The stored switch is compared without regard to case: "ON" or "on" yields Y. A missing
        // value, any other text, or a non-string value that fails the cast yields N.
        var isAutoLogin = StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "login_autologin", null) as? String
        isAutoLogin = isAutoLogin?.lowercase()
        val isAutoYn = if (isAutoLogin == "on") "Y" else "N"
        var user = ""
        // A stored value that is not a String fails the cast and leaves user as the empty string.
        val userId = StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "login_saved_id", "") as? String
        if (userId != null) {
            // The saved ID is encrypted with AesCipher under Utility.configValue and trimmed
            // before it leaves the app. If encryption returns null, user stays empty.
            val cipherText = AesCipher.encrypt(userId, Utility.configValue)?.trim()
            if (cipherText != null) {
                user = cipherText
            }
        }

        val arr = JSONArray()
        val jsonObject = JSONObject()
        jsonObject.put("autoLoginYn", isAutoYn)

        // userId is added only when auto login is on. For example, with the switch "off" the
        // answer is just {"autoLoginYn":"N"}, even when an ID is saved.
        if (isAutoYn == "Y") {
            jsonObject.put("userId", user)
        }

        arr.put(jsonObject)
        // The JSONObject itself is the single callback argument.
        browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(jsonObject), null)
    }

    /**
     * 자동로그인 정보 설정
     * @param argArray 자동로그인 정보 (2개 항목)
     * @param callbackId JS callback function ID
     */
    fun setAutoLoginInfo(argArray: JSONArray?, callbackId: String?) {
        // Exactly two items are required; any other count is ignored silently. This command never
        // sends a callback, whatever the outcome.
        if (argArray != null && argArray.length() == 2) {
            // Deferred through Utility.postDelayed to the main activity, which must exist when the
            // block runs, not when the command arrives.
            Utility.postDelayed({ K7Application.getInstance().mainActivity.setAutoLoginInfo(argArray) }, 1)
        }
    }

    /**
     * 자동로그인 정보 삭제
     * @param argArray [null]
     * @param callbackId JS callback function ID
     */
    fun clearAutoLoginInfo(argArray: JSONArray?, callbackId: String?) {
        // Deferred like setAutoLoginInfo and likewise never answers the page.
        Utility.postDelayed({ K7Application.getInstance().mainActivity.clearAutoLoginInfo() }, 1)
    }

    /**
     * 기기 정보(플랫폼, 모델, OS 버전) 반환
     * @param argArray [null]
     * @param callbackID JS callback function ID
     */
    fun deviceInfo_getDeviceInfo(argArray: JSONArray?, callbackID: String?) {
        var returnDeviceObject = JSONObject()
        var phoneModel = AppInfo.getModel()
        var platform = AppInfo.getPlatform()
        var osVersion = AppInfo.getOsVersion()

        // The answer object has the keys platform, model and osVer, with values taken straight
        // from AppInfo and no formatting.
        returnDeviceObject.put("platform", platform)
                .put("model", phoneModel)
                .put("osVer", osVersion)

        val webview = browser
        if (webview != null)
            webview.getRequestToWebHandler()?.callbackFromNative(callbackID, arrayOf<Any?>(returnDeviceObject), null)
    }

    /**
     * sim 설치 유무값 반환
     * @param argArray [null]
     * @param callbackId JS callback function ID
     *
     * @return
     * [Bool] : true : 유심존재, false : 유심미존재
     */
    fun deviceInfo_isSimCardExist(argArray: JSONArray?, callbackId: String?) {
        val webview = browser
        if (webview != null)
            // Answers with the Boolean from AppInfo.isSimCardExist for this view's context;
            // nothing is sent when the view is gone.
            webview.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(AppInfo.isSimCardExist(webview.context)), null)
    }

    /**
     * serviceKey 확인 결과 반환
     * @param argArray [String] : serviceKey
     * @param callbackId JS callback function ID
     */
    fun deviceInfo_ryt(argArray: JSONArray?, callbackId: String?) {
        if (argArray != null && argArray.length() >= 1) {
            val serviceKey = argArray.getString(0)
            // The key is compared without regard to case, so "isthere" also answers "k7appOk". Any
            // other text answers "nemo". An empty array sends no answer at all.
            val returnStr = if (serviceKey != null && serviceKey.equals("IsThere", true)) "k7appOk" else "nemo"

            val webview = browser
            if (webview != null)
                webview.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(returnStr), null)
        }
    }

    // push 설정 관련 함수 (push_*)
    /**
     * 백단에서 push 기기 사용 설정
     * @param argArray [boolean]
     * @param callbackId JS callback function ID
     */
    fun push_enablePush(argArray: JSONArray?, callbackId: String?) {
        if (argArray != null && argArray.length() >= 1) {
            // getBoolean accepts JSON true/false or the strings "true"/"false" in any case. Any
            // other value throws; jsExec only logs that, so the page gets no answer.
            val isEnable = argArray.getBoolean(0)
            // The local flag is stored even when the web view is gone. The PushManager update and
            // token refresh below need a context and are skipped in that case.
            PushSettings.instance.setPushEnabled(isEnable)

            val webview = browser
            val context = webview?.context
            if (context != null) {
                PushManager.manager.setPushEnabled(context, isEnable)
                // The token is refreshed after the flag change, so the refreshed registration is
                // made with the new setting.
                PushManager.manager.refreshPushToken(context)
            }

            if (webview != null)
                // Echoes the requested value back instead of reading the setting again.
                webview.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(isEnable), null)
        }
    }

    /**
     * 백단에서 push 기기 사용 여부 반환
     * @param argArray [null]
     * @param callbackId JS callback function ID
     *
     * @return
     * [Bool] 기기 push 사용 여부
     */
    fun push_isPushEnable(argArray: JSONArray?, callbackId: String?) {
        var userID = "";
        val memberData = StorageManager.getOrCreate().readData("Dataname_AppStorage_sec", "user.memberInfo", null) as? String
        if (memberData != null) {
            val dataType = object : TypeToken<MemberInfo>() {}.type
            var dataObj : MemberInfo? = null
            try {
                dataObj = Gson().fromJson(memberData, dataType)
            } catch (e: Exception) { }

            if (dataObj != null) {
                userID = dataObj.userCode ?: ""
            }
        }

        StringBuilder().append("push_isPushEnable() - userID : ").append(userID)
        // The answer is PushSettings' stored push flag alone.
        val isEnable = PushSettings.instance.isPushEnabled
        StringBuilder().append("push_isPushEnable() - isEnable : ").append(isEnable)

        val webview = browser
        if (webview != null)
            webview.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(isEnable), null)
    }

    /**
     * 핸드폰 푸시 상태 반환
     * @param argArray [null]
     * @param callbackId JS callback function ID
     *
     * @return
     * [Bool] 기기 알림 허용 여부
     */
    fun push_isDeviceNotiEnable(argArray: JSONArray?, callbackId: String?) {
        val webview = browser
        if (webview != null) {
            // Reflects whether the system allows notifications for this app, which is separate
            // from the app-level flags kept in PushSettings.
            val isDeviceNotiEnable = NotificationManagerCompat.from(webview.context).areNotificationsEnabled()
            webview.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(isDeviceNotiEnable), null)
        }
    }

    /**
     * PUSH TOKEN 등록
     * @param argArray [null]
     * @param callbackId JS callback function ID
     */
    fun push_setPushToken(argArray: JSONArray?, callbackId: String?) {
        val webview = browser
        val context = webview?.context
        if (context != null) {
            // Only triggers a token refresh. The answer carries no token and is sent even when the
            // refresh was skipped for lack of a context.
            PushManager.manager.refreshPushToken(context)
        }

        webview?.getRequestToWebHandler()?.callbackFromNative(callbackId, null, null)
    }

    /**
     * 마케팅 푸시 사용 설정
     * @param argArray [boolean]
     * @param callbackId JS callback function ID
     */
    fun push_enablePushMarketing(argArray: JSONArray?, callbackId: String?) {
        if (argArray != null && argArray.length() >= 1) {
            val isEnable = argArray.getBoolean(0)

            // Same sequence as push_enablePush: store the marketing flag locally, update
            // PushManager, refresh the token, then echo the requested value.
            PushSettings.instance.setMarketPushEnabled(isEnable)

            val webview = browser
            val context = webview?.context
            if (context != null) {
                PushManager.manager.setMarketingEnabled(context, isEnable)
                PushManager.manager.refreshPushToken(context)
            }

            if (webview != null)
                webview.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(isEnable), null)
        }
    }

    /**
     * 마케팅 푸시 사용 상태 반환
     * @param argArray [null]
     * @param callbackId JS callback function ID
     *
     * @return
     * [Bool] : 마케팅 푸시 사용 여부
     */
    fun push_isMarketingPushEnable(argArray: JSONArray?, callbackId: String?) {
        var userID = "";
        val memberData = StorageManager.getOrCreate().readData("Dataname_AppStorage_sec", "user.memberInfo", null) as? String;
        if (memberData != null) {
            val dataType = object : TypeToken<MemberInfo>() {}.type
            var dataObj : MemberInfo? = null
            try {
                dataObj = Gson().fromJson(memberData, dataType)
            } catch (e: Exception) { }

            if (dataObj != null) {
                userID = dataObj.userCode ?: ""
            }
        }

        StringBuilder().append("push_isMarketingPushEnable() - userID : ").append(userID)
        // The answer is PushSettings' stored marketing flag alone.
        val isEnable = PushSettings.instance.isMarketPushEnabled
        StringBuilder().append("push_isMarketingPushEnable() - isEnable : ").append(isEnable)
        val webview = browser
        if (webview != null)
            webview.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(isEnable), null)
    }

    /**
     * 야간 푸시 사용 설정
     * @param argArray [boolean]
     * @param callbackId JS callback function ID
     */
    fun push_enablePushNight(argArray: JSONArray?, callbackId: String?) {
        if (argArray != null && argArray.length() >= 1) {
            val isEnable = argArray.getBoolean(0)

            // Same sequence as push_enablePush, applied to the night-push flag.
            PushSettings.instance.setNightPush(isEnable)

            val webview = browser
            val context = webview?.context
            if (context != null) {
                PushManager.manager.setNightEnabled(context, isEnable)
                PushManager.manager.refreshPushToken(context)
            }

            if (webview != null)
                webview.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(isEnable), null)
        }
    }

    /**
     * 야간 푸시 사용 상태 반환
     * @param argArray [null]
     * @param callbackId JS callback function ID
     *
     * @return
     * [Bool] 야간 푸시 사용 여부
     */
    fun push_isNightPushEnable(argArray: JSONArray?, callbackId: String?) {
        var userID = "";
        val memberData = StorageManager.getOrCreate().readData("Dataname_AppStorage_sec", "user.memberInfo", null) as? String;

        if (memberData != null) {
            val dataType = object : TypeToken<MemberInfo>() {}.type
            var dataObj : MemberInfo? = null
            try {
                dataObj = Gson().fromJson(memberData, dataType)
            } catch (e: Exception) { }
            if (dataObj != null) {
                userID = dataObj.userCode ?: ""
            }
        }

        StringBuilder().append("push_isNightPushEnable() - userID : ").append(userID)
        // The answer is PushSettings' stored night-push flag alone.
        val isEnable = PushSettings.instance.isNightPushEnabled
        StringBuilder().append("push_isNightPushEnable() - isEnable : ").append(isEnable)
        val webview = browser
        if (webview != null)
            webview.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(isEnable), null)
    }

    // beacon 설정 관련 함수 (beacon_*)
    /**
     * 비콘 사용 설정
     * @param argArray [boolean]
     * @param callbackId JS callback function ID
     */
    fun baecon_enableBeacon(argArray: JSONArray?, callbackId: String?) {
        if (argArray != null && argArray.length() >= 1) {
            var isBeaconEnable = argArray.getBoolean(0)
            // Once the flag is stored, the answer is always true, whatever value was requested. It
            // confirms the call, not the new state.
            PushSettings.instance.setBeaconEnabled(isBeaconEnable)
            browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(true), null)
        }
    }

    /**
     * 비콘 사용 상태 반환
     * @param argArray [null]
     * @param callbackId JS callback function ID
     *
     * @return
     *  [Bool] : 비콘 사용 여부
     */
    fun baecon_isBeaconEnable(argArray: JSONArray?, callbackId: String?) {
        // Answers with the beacon flag as currently stored in PushSettings.
        val isEnable = PushSettings.instance.isBeaconEnabled
        browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(isEnable), null)
    }

    /**
     * 비콘 체크인 요청 - 비콘이 꺼져 있으면 켠다
     * @param argArray
     * @param callbackID JS callback function ID
     */
    fun baecon_requestCheckin(argArray: JSONArray?, callbackID: String) {
        // Needs at least two items, a string then an int; getInt throws on a non-numeric second
        // item. No callback is ever sent.
        if (argArray != null && argArray.length() >= 2) {
            val args = arrayOf(argArray.getString(0), argArray.getInt(1))
            val pushSettings = PushSettings.instance
            // Only ever switches beacons on, and only when they are off. A request made while
            // beacons are already enabled changes nothing.
            if (pushSettings != null && !pushSettings.isBeaconEnabled) {
                PushSettings.instance.setBeaconEnabledInternal(true, false)
            }
        }
    }

    /**
     * 비콘을 활용하여 체크인 결과 전달
     * @param argArray
     * @param callbackId JS callback function ID
     */
    fun baecon_notifyCheckinResult(argArray: JSONArray?, callbackId: String?) {
        if (argArray != null && argArray.length() >= 3) {
            val result = argArray.getBoolean(0)
            val vlfCode = argArray.getString(1)
            val siteCode = argArray.getString(2)
        }
    }

    // shake 설정 관련 함수 (shake_*)
    /**
     * 쉐이크 사용 설정
     * @param argArray [boolean]
     * @param callbackId JS callback function ID
     */
    fun shake_enableShakeDetect(argArray: JSONArray?, callbackId: String?) {
        if (argArray != null && argArray.length() > 0) {
            // length() > 0 is the same test as >= 1 used elsewhere. The flag is persisted before
            // the accelerometer listener is changed.
            val shakeDetect = argArray.getBoolean(0)
            Logger.debug(TAG, "shake_enableShakeDetect() - $shakeDetect")
            PushSettings.instance.setShakeEnabled(shakeDetect)
            // Needs a context, so without a web view the flag is saved but the sensor listener is
            // left as it was.
            browser?.context?.let { enableShakeSensor(it, shakeDetect) }
            // Answers true after storing, not the requested value.
            browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(true), null)
        }
    }

    /**
     * 쉐이크 사용 여부 반환
     * @param argArray [null]
     * @param callbackId JS callback function ID
     *
     * @return
     *  [Bool] : 쉐이크 사용 여부
     */
    fun shake_isShakeDetectEnable(argArray: JSONArray?, callbackId: String?) {
        // Answers with the stored shake flag as a literal Boolean and logs which branch was taken.
        if (PushSettings.instance.isShakeEnabled) {
            Logger.debug(TAG, "shake_isShakeDetectEnable() - true")
            browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(true), null)
        } else {
            Logger.debug(TAG, "shake_isShakeDetectEnable() - false")
            browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(false), null)
        }
    }

    // receipt 설정 관련 함수 (receipt_*)
    /**
     * 영수증 알람 사용 설정
     * @param argArray [boolean]
     * @param callbackId JS callback function ID
     */
    fun receipt_enableReceiptAlarm(argArray: JSONArray?, callbackId: String?) {
        if (argArray != null && argArray.length() >= 1) {
            val isEnable = argArray.getBoolean(0)
            // Stores the receipt-alarm flag and answers true regardless of the value stored.
            PushSettings.instance.setReceiptAlarmFlag(isEnable)
            browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(true), null)
        }
    }

    /**
     * 영수증 배너 사용 설정
     * @param argArray [boolean]
     * @param callbackId JS callback function ID
     */
    fun receipt_enableReceiptNoti(argArray: JSONArray?, callbackId: String?) {
        if (argArray != null && argArray.length() >= 1) {
            val isEnable = argArray.getBoolean(0)
            // Stores the receipt-banner flag and answers true regardless of the value stored.
            PushSettings.instance.setReceiptNotiFlag(isEnable)
            browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(true), null)
        }
    }

    /**
     * 영수증 모듈 사용 설정
     * @param argArray [boolean]
     * @param callbackId JS callback function ID
     */
    fun receipt_enableReceiptModule(argArray: JSONArray?, callbackId: String?) {
        if (argArray != null && argArray.length() >= 1) {
            val isEnable = argArray.getBoolean(0)
            // Stores the receipt-module flag and answers true regardless of the value stored.
            PushSettings.instance.setReceiptModuleEnabled(isEnable)
            browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(true), null)
        }
    }

    //just return TRUE
    fun receipt_startReceiptModule(argArray: JSONArray?, callbackId: String?) {
        // Answers true straight away without touching any setting.
        browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(true), null)
    }

    /**
     * 영수증 알람 사용 반환
     * @param argArray [null]
     * @param callbackId JS callback function ID
     *
     * @return
     *  [Bool] : 영수증 알람 사용 여부
     */
    fun receipt_isReceiptAlarmEnable(argArray: JSONArray?, callbackId: String?) {
        // Reads the receipt-alarm flag from PushSettings and answers with it unchanged.
        val isEnable = PushSettings.instance.getReceiptAlarmFlag()
        browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(isEnable), null)
    }

    /**
     * 영수증 배너 사용 반환
     * @param argArray [null]
     * @param callbackId JS callback function ID
     *
     * @return
     *  [Bool] : 영수증 배너 사용 여부
     */
    fun receipt_isReceiptNotiEnable(argArray: JSONArray?, callbackId: String?) {
        // Reads the receipt-banner flag from PushSettings and answers with it unchanged.
        val isEnable = PushSettings.instance.getReceiptNotiFlag()
        browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(isEnable), null)
    }

    /**
     * 영수증 모듈 사용 반환
     * @param argArray [null]
     * @param callbackId JS callback function ID
     *
     * @return
     *  [Bool] : 영수증 모듈 사용 여부
     */
    fun receipt_isReceiptModuleEnable(argArray: JSONArray?, callbackId: String?) {
        // Reads the receipt-module flag from PushSettings and answers with it unchanged.
        val isEnable = PushSettings.instance.isReceiptModuleEnabled
        browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(isEnable), null)
    }


    // barcode 설정 관련 함수 (barcode_*)
    /**
     * 바코드 데이터 요청
     * @param argArray [String] key
     * @param callbackId JS callback function ID
     */
    fun etc_barcode_get_data(argArray: JSONArray?, callbackId: String?) {
        if (argArray != null && argArray.length() >= 1) {
            val key = argArray.getString(0)

            // Get value from cache
            val data = StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", key, null) ?: "null"
            // Shares the Dataname_WebStorage_sec section with the localData_* commands, so a key
            // set through either set of commands is visible to the other. A missing key is
            // answered with the four-character string "null", not a JSON null.
            browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(data), null)
        }
    }

    /**
     * 바코드 데이터 설정
     * @param argArray [String] key, [Any] value
     * @param callbackId JS callback function ID
     */
    fun etc_barcode_set_data(argArray: JSONArray?, callbackId: String?) {
        if (argArray != null && argArray.length() >= 2) {
            val key = argArray.getString(0)
            // get(1) keeps the parsed JSON type, so a Boolean, number, string or nested object is
            // stored as that type.
            val value = argArray.get(1)

            //Write to cache
            StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", key, value)

            // Reads the value back after writing, so the page receives it as stored rather than as
            // sent.
            val data = StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", key, null) ?: "null"
            browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(data), null)
        }
    }

    // localData 관련 함수
    /**
     * 로컬 데이터 요청
     * @param argArray [String] 로컬 데이터 key
     * @param callbackID JS callback function ID
     */
    fun localData_getItem(argArray: JSONArray?, callbackID: String?) {
        if (argArray != null && argArray.length() >= 1) {
            val key = argArray.getString(0)

            // A missing key is answered with the string "null", so the page cannot tell it from a
            // stored value that is the text "null".
            val data = StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", key, null) ?: "null"
            browser?.getRequestToWebHandler()?.callbackFromNative(callbackID, arrayOf<Any?>(data), null)
        }
    }

    /**
     * 로컬 데이터 저장
     * @param argArray  - [String]로컬데이터의 key값
     *                  - [Any] 저장할 로컬데이터의 value
     * @param callbackID JS callback function ID
     */
    fun localData_setItem(argArray: JSONArray?, callbackID: String?) {
        if (argArray != null && argArray.length() >= 2) {
            val key = argArray.getString(0)
            val value = argArray.get(1)

            // Stores the value with its parsed JSON type and sends no callback.
            StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", key, value)
        }
    }

    /**
     * 로컬 데이터 삭제
     * @param argArray  - [String]로컬데이터의 key값
     * @param callbackID JS callback function ID
     */
    fun localData_removeItem(argArray: JSONArray?, callbackID: String?) {
        if (argArray != null && argArray.length() >= 1) {
            val key = argArray.getString(0)

            // Writing null is how a single key is removed from the section; no callback follows.
            StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", key, null)
        }
    }

    /**
     * 로컬데이터 일괄 삭제
     * @param argArray [null]
     * @param callbackID JS callback function ID
     */
    fun localData_clear(argArray: JSONArray?, callbackID: String?) {
        // Drops the whole section. This includes login_autologin and login_saved_id, read by
        // deviceInfo_getAutoLoginInfo and etc_notifyIntroFinished, and k7AppCardNo, written by
        // login_notifyLogin.
        StorageManager.getOrCreate().removeData("Dataname_WebStorage_sec")
    }

    /**
     * 로컬 데이터 배열 저장
     * @param argArray [JSONObject] JSONObject 타입으로 설정 할 로컬 데이터
     * @param callbackID JS callback function ID
     */
    fun localData_setItemArray(argArray: JSONArray?, callbackID: String?) {
        if (argArray != null && argArray.length() >= 1) {
            // The first item must be a JSON object; getJSONObject throws for any other type, and
            // then nothing is written.
            val jsonObject = argArray.getJSONObject(0)
            val it = jsonObject.keys()
            while(it.hasNext()) {
                val key = it.next()
                val value = jsonObject.get(key)
                // Each top-level key becomes a separate entry. For example, {"a":1,"b":"x"} writes
                // the two keys a and b individually.
                StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", key, value)
            }

            val webview = browser
            if (webview != null)
                // Answers with an empty string once every key has been written.
                webview.getRequestToWebHandler()?.callbackFromNative(callbackID, arrayOf<Any?>(""), null)
        }
    }

    /**
     * 로컬 데이터 배열 가져오기
     * @param argArray [String] 가져올 로컬 데이터 key 목록
     * @param callbackID JS callback function ID
     */
    fun localData_getItemArray(argArray: JSONArray?, callbackID: String?) {
        if (argArray != null && argArray.length() >= 1) {
            var returnObject = JSONObject()
            // Every item is treated as a key. For example, ["a","b"] yields an object with the
            // keys a and b.
            for (i in 0 until argArray.length()) {
                val key = argArray.getString(i)
                val value = StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", key, null)

                // org.json's put with a null value removes the key, so missing keys are simply
                // absent from the result. localData_getItem, by contrast, answers "null" for them.
                returnObject.put(key, value)
            }
            val webview = browser
            if (webview != null)
                webview.getRequestToWebHandler()?.callbackFromNative(callbackID, arrayOf<Any?>(returnObject), null)
        }
    }

    /**
     * 컨택트리스트 띄우기
     * @param argArray [Int] 선택 가능한 컨택트 최대 개수
     * @param callbackId JS callback function ID
     */
    fun contact_showContactList(argArray: JSONArray?, callbackId: String?) {
        if (argArray != null && argArray.length() >= 1) {
            // getInt accepts a number or a numeric string; anything else throws and the contact
            // list is never shown.
            val maxSelect = argArray.getInt(0)

            //Check permission
            val permissions = arrayOf(Manifest.permission.READ_CONTACTS)
            // Everything after this point runs only inside the permission result callback,
            // possibly well after jsExec has returned.
            Utility.requestPermissions(permissions, 1000, object : PermissionResultRunnable() {
                override fun onRequestPermissionsResult(permissions: Array<String>?, grantResults: IntArray?) {
                    // No callback reaches the page on this path.
                    if (permissions == null || permissions.size == 0 || grantResults == null || grantResults.size == 0) return  // Treat as request cancelled.

                    Logger.debugFormat(TAG, "Grant result of %s is %d", permissions[0], grantResults[0])

                    // Only the first permission and grant result are checked; contacts open only
                    // when READ_CONTACTS is granted.
                    if (permissions[0] == Manifest.permission.READ_CONTACTS && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (browser != null) {
                            val intent = Intent(K7Application.getInstance().mainActivity, ContactListActivity::class.java)
                            intent.putExtra("activity_param_maxselect", maxSelect)
                            // The callback ID travels on the intent, so the answer can be matched
                            // to the page call when the picker returns.
                            intent.putExtra("activity_param_callbackid", callbackId)

                            // When the picker returns no data, a new Intent carrying only the
                            // callback ID is passed instead. That way even a cancelled pick is
                            // answered, with an empty object.
                            K7Application.getInstance().mainActivity.startActivityForResult(intent, 100) { resultCode, data ->
                                handleContactPickResult(resultCode, data ?: Intent().putExtra("activity_param_callbackid", callbackId))
                            }
                        }
                    } else {
                        // Show dialog to explain permission is necessary.
                        val webview = browser
                        if (webview != null) {
                            val context = webview.context
                            // The denial path never answers the page. FLAG_ACTIVITY_NEW_TASK lets
                            // the settings screen start from a context that may not be an
                            // activity.
                            CustomConfirmDialog.showConfirmWithCancel(context, "연락처 정보 및 본인인증을 위한 연락처 접근 권한 설정이 필요합니다.", "설정",
                                    DialogInterface.OnClickListener { dialog, _ ->
                                        dialog?.dismiss()
                                        context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName)).addCategory(Intent.CATEGORY_DEFAULT).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                    }, "취소",
                                    DialogInterface.OnClickListener { dialog, _ ->
                                        dialog?.dismiss()
                                    })
                        }
                    }
                }
            })
        }
    }

    private fun handleContactPickResult(resultCode: Int, data: Intent?) {
        // The callback ID is recovered from the returned intent, so a null intent here means the
        // page cannot be answered by ID.
        val callbackId = data?.getStringExtra("activity_param_callbackid")
        var finalResult = JSONObject()
        // Any result other than RESULT_OK, or a result without extras, answers an empty object {}.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val bundle = data.extras
            if (bundle != null) {
                try {
                    // A missing contact list is treated as empty, which gives {"contactlist":[]}.
                    val arraySelectContacts = bundle.getParcelableArrayList<Contact>(ContactListActivity.ACTIVITY_RESULT_CONTACTS) ?: arrayListOf()
                    var arrayReturnContacts = JSONArray()
                    // Contacts are flattened into alternating name and number entries. For
                    // example, contacts (A, 1) and (B, 2) become ["A","1","B","2"], so the page
                    // must read the array in pairs.
                    for (onecontact in arraySelectContacts) {
                        arrayReturnContacts.put(onecontact.name)
                        arrayReturnContacts.put(onecontact.number)
                    }
                    finalResult.put("contactlist", arrayReturnContacts)
                } catch (ex: JSONException) {
                }
            }
        }

        // Callback
        browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(finalResult), null)
    }

    /**
     * QR 코드 스캔 화면 띄우기
     * @param argArray [null]
     * @param callbackID JS callback function ID
     */
    fun etc_scanQRCode(argArray: JSONArray?, callbackID: String) {
        // If the result does not hold exactly one permission and one grant, no answer is sent.
        Utility.requestPermissions(arrayOf(Manifest.permission.CAMERA), 1003, object : PermissionResultRunnable() {
            override fun onRequestPermissionsResult(permissions: Array<String>?, grantResults: IntArray?) {
                if (permissions != null && permissions.size == 1 && grantResults != null && grantResults.size == 1) {
                    Logger.debugFormat(TAG, "Grant result of %s is %d", permissions[0], grantResults[0])
                    if (permissions[0] == Manifest.permission.CAMERA && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        val intent = Intent(K7Application.getInstance().mainActivity, QRCodeScanActivity::class.java)
                        K7Application.getInstance().mainActivity.startActivityForResult(intent, 102) { resultCode, data ->
                            val scanResult = if (resultCode == Activity.RESULT_OK) data?.getStringExtra("result") else null
                            if (scanResult != null) {
                                browser?.getRequestToWebHandler()?.callbackFromNative(callbackID, arrayOf<Any?>(scanResult), null)
                            } else {
                                browser?.getRequestToWebHandler()?.callbackFromNative(callbackID, arrayOf<Any?>(), null)
                            }
                        }
                    } else {
                        // Denial gives the same empty answer as a cancelled scan, so the page sees
                        // both cases identically.
                        browser?.getRequestToWebHandler()?.callbackFromNative(callbackID, arrayOf<Any?>(), null)
                    }
                }
            }
        })
    }

    /**
     * 위치 서비스 사용 가능 여부 반환
     * @param argArray [null]
     * @param callbackID JS callback function ID
     */
    fun locationSvc_isLocationSvcEnable(argArray: JSONArray?, callbackID: String) {
        val webview = browser
        if (webview != null) {
            val context = webview.context
            // Answers only from the permission result. The answer is false when permission is
            // denied. When granted, it is true if either the GPS or the network provider is on;
            // for example, GPS off with network on gives true.
            Utility.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1001, object : PermissionResultRunnable() {
                override fun onRequestPermissionsResult(permissions: Array<String>?, grantResults: IntArray?) {
                    // A malformed permission result ends the flow without any answer to the page.
                    if (permissions == null || permissions.size != 1 || grantResults == null || grantResults.size != 1) return
                    var isEnable = false
                    if (permissions[0] == Manifest.permission.ACCESS_FINE_LOCATION && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        val mgr = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                        isEnable = mgr.isProviderEnabled(LocationManager.GPS_PROVIDER) || mgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    }
                    webview.getRequestToWebHandler()?.callbackFromNative(callbackID, arrayOf<Any?>(isEnable), null)
                }
            })
        }
    }

    /**
     * 현재 위치 정보 얻기
     * @param argArray [null]
     * @param callbackID JS callback function ID
     */
    fun locationSvc_getCurrentLocation(argArray: JSONArray?, callbackID: String) {
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        Utility.requestPermissions(permissions, 1001, object : PermissionResultRunnable() {
            override fun onRequestPermissionsResult(permissions: Array<String>?, grantResults: IntArray?) {
                if (permissions != null && permissions.size == 1 && grantResults != null && grantResults.size == 1) {
                    Logger.debugFormat(TAG, "Grant result of %s is %d", permissions[0], grantResults[0])

                    if (permissions[0] == Manifest.permission.ACCESS_FINE_LOCATION && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        val webview = browser
                        val mgr = webview?.context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                        // The settings flow runs only when both providers are off. Otherwise the
                        // location is fetched directly through LocationService.
                        if (!mgr.isProviderEnabled(LocationManager.GPS_PROVIDER) && !mgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            // 위치 설정이 꺼져 있으면 설정 변경을 요청한다
                            val locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(10000L).setFastestInterval(5000L)
                            val settingsBuilder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)

                            val client = LocationServices.getSettingsClient(webview!!.context)
                            val task = client.checkLocationSettings(settingsBuilder.build())
                            task.addOnCompleteListener { }
                            task.addOnSuccessListener { }
                            // Only a ResolvableApiException starts the settings resolution. Any
                            // other failure leaves the page without an answer.
                            task.addOnFailureListener { exception ->
                                if (exception is ResolvableApiException) {
                                    val activity = webview.context as Activity
                                    // The callback ID is put on the activity's intent as its data
                                    // Uri before resolution starts; this branch sends no answer
                                    // itself. The web view's context must be an Activity, or the
                                    // cast throws.
                                    activity.intent.setData(Uri.parse(callbackID))
                                    exception.startResolutionForResult(activity, 703710)
                                }
                            }
                        } else {
                            // The singleton is initialized with the view's context before each
                            // request. The answer reaches the page through LocationResultCallback,
                            // which holds this bridge and the callback ID.
                            val locationService = LocationService.getInstance()!!
                            locationService.init(webview.context)
                            locationService.getLocation(null, LocationResultCallback(this@RequestFromWeb, callbackID))
                        }
                    } else {
                        // Denied permission answers with an empty argument array.
                        browser?.getRequestToWebHandler()?.callbackFromNative(callbackID, arrayOf<Any?>(), null)
                    }
                }
            }
        })
    }


    // coupon 설정 관련 함수 (coupon_)
    /**
     * 쿠폰 바코드 이미지 반환
     * @param argArray [쿠폰 번호]
     * @param callbackID JS callback function ID
     */
    fun coupon_getCouponBarcodeImage(argArray: JSONArray?, callbackID: String?) {
        var returnStr : String? = null
        if (argArray != null && argArray.length() >= 1) {
            val barcodeTypeNumber : String? = argArray.getString(0)
            if ( barcodeTypeNumber != null && barcodeTypeNumber.length > 0 ) {
                // The coupon's bytes are Base64-encoded with the DEFAULT flag, which inserts line
                // breaks into the text. The result is null when CouponManager returns no bytes.
                val base64Image = CouponManager.getInstance().getCouponBytes(barcodeTypeNumber)?.let { Base64.encodeToString(it, Base64.DEFAULT) }
                returnStr = base64Image
            }
        }
        // Always answers. The single argument is null when the number is missing or empty, or when
        // no image exists.
        browser?.getRequestToWebHandler()?.callbackFromNative(callbackID, arrayOf<Any?>(returnStr), null)
    }

    /**
     * 로컬 쿠폰 목록 반환
     * @param argArray [null]
     * @param callbackID JS callback function ID
     */
    fun coupon_getLocalCouponList(argArray: JSONArray?, callbackID: String?) {
        val couponList = CouponManager.getInstance().getCoupons()!!

        // Each coupon is treated as a Map and turned into a JSONObject. The resulting array is the
        // callback's argument list itself, so three coupons arrive as three arguments and no
        // coupons as zero.
        val retJSONInfo: Array<Any?> = couponList.toList()
                .map { JSONObject(it as Map<*, *>) }
                .toTypedArray<Any?>()

        browser?.getRequestToWebHandler()?.callbackFromNative(callbackID, retJSONInfo, null)
    }

    /**
     * 쿠폰 삭제
     * @param argArray [String] 쿠폰 번호
     * @param callbackID JS callback function ID
     */
    fun coupon_removeCoupon(argArray: JSONArray?, callbackID: String?) {
        var returnBoolean : Boolean = false
        if (argArray != null && argArray.length() >= 1) {
            var tempCardNum : String? = argArray.getString(0)
            if ( tempCardNum != null && tempCardNum.length > 0 ) {
                // Answers true only when deleteCoupon returns exactly true; false or null both
                // answer false.
                var ss = CouponManager.getInstance().deleteCoupon(tempCardNum)
                if (ss == true) {
                    returnBoolean = true
                }
            }
        }
        browser?.getRequestToWebHandler()?.callbackFromNative(callbackID, arrayOf<Any?>(returnBoolean), null)
    }

    // deeplink 설정 관련 함수
    /**
     * 딥링크 정보 반환
     * @param argArray [null]
     * @param callbackID JS callback function ID
     */
    fun deepLink_getInfo(argArray: JSONArray?, callbackID: String?) {
        val webview = browser
        var returnDeepLinkInfo : JSONObject = JSONObject()

        // Without a main activity the answer is an empty object, not null.
        if (K7Application.getInstance().hasMainActivity()) {
            returnDeepLinkInfo = K7Application.getInstance().mainActivity.getDeepLinkInfo()
        }

        webview?.getRequestToWebHandler()?.callbackFromNative(callbackID, arrayOf<Any?>(returnDeepLinkInfo), null)
    }

    // sessionData 관련 함수
    /**
     * 세션 데이터 요청
     * @param argArray [String] key
     * @param callbackID JS callback function ID
     */
    fun sessionData_getItem(argArray: JSONArray?, callbackID: String?) {
        if (argArray != null && argArray.length() >= 1) {
            val key = argArray.getString(0)
            // Same lookup as localData_getItem, but in the session section; a missing key answers
            // the string "null".
            val data = StorageManager.getOrCreate().readData("Dataname_WebSession_sec", key, null) ?: "null"
            browser?.getRequestToWebHandler()?.callbackFromNative(callbackID, arrayOf<Any?>(data), null)
        }
    }

    /**
     * 세션 데이터 저장
     * @param argArray [String] key, [Any] value
     * @param callbackID JS callback function ID
     */
    fun sessionData_setItem(argArray: JSONArray?, callbackID: String?) {
        if (argArray != null && argArray.length() >= 2) {
            val key = argArray.getString(0)
            val value = argArray.get(1)

            // For key "u" with a string value, the value is parsed as JSON and its uid is handed
            // to the network error logger. Bad JSON is swallowed, and the raw value is still
            // stored below.
            if ( key == "u" && value is String) {
                try {
                    val uidString = JSONObject(value).getString("uid")
                    val errorLogger = K7Application.getInstance().networkErrorLogger
                    errorLogger.setUserId(uidString!!)
                } catch (je: JSONException) {
                }
            } else if ( key == "user.memberInfo" && value is String ) {
                // braze, 디지털 사용자 정보를 셋한다
                try {
                    // For user.memberInfo, onlcno and cno are required: getString throws if either
                    // is missing, which skips the Braze setup through the catch. The value is
                    // still written to storage below. The remaining fields fall back to defaults.
                    var valueJSON = JSONObject(value)
                    LoginManager.setOnlCno(valueJSON.getString("onlcno"))
                    LoginManager.setCno(valueJSON.getString("cno"))
                    var brazeId = valueJSON.optString("userCode", "")
                    var brazeGrade = valueJSON.optString("grade", "")
                    var brazeAge = valueJSON.optString("ageGroup", "")
                    var brazeSex = valueJSON.optString("sex", "")
                    var brazeType = valueJSON.optString("memberType", "user")
                    StringBuilder().append("sessionData_setItem > braze id:").append(brazeId).append(", grade:").append(brazeGrade).append(", age:").append(brazeAge).append(", gender:").append(brazeSex).append(", type:").append(brazeType).append(" ")
                    // braze, 사용자 정보(userCode) 설정
                    Braze.getInstance(browser!!.context).changeUser(brazeId)
                    PushManager.manager.refreshPushToken(browser!!.context)
                } catch (e: JSONException) { val msg = e.message
                    StringBuilder().append("exception : ").append(msg).append(" ")
                }
            }

            // 세션 저장소와 앱 저장소에 모두 저장
            StorageManager.getOrCreate().writeData("Dataname_WebSession_sec", key, value)
            // The app-storage copy of user.memberInfo is what the push_is* commands read, while
            // login_notifyLogin reads the session copy. Both copies must be kept, or one of those
            // commands sees stale data.
            StorageManager.getOrCreate().writeData("Dataname_AppStorage_sec", key, value)

            // Fires only when the value parsed as an Int. For example, 5 triggers the visit-count
            // update, but the string "5" does not.
            if ( key == "sevenConCnt" && value != null && value is Int) { //방문횟수 업데이트 호출
                Utility.updateVisitCount()
            }
        }
    }

    /**
     * 세션 데이터 삭제
     * @param argArray  - [String] 세션 데이터의 key값
     * @param callbackID JS callback function ID
     */
    fun sessionData_removeItem(argArray: JSONArray?, callbackID: String?) {
        if (argArray != null && argArray.length() >= 1) {
            val key = argArray.getString(0)
            // Removes the key only from the session section; the copy that sessionData_setItem put
            // in app storage stays.
            StorageManager.getOrCreate().writeData("Dataname_WebSession_sec", key, null)
        }
    }

    /**
     * 세션 데이터 일괄 삭제
     * @param argArray [null]
     * @param callbackID JS callback function ID
     */
    fun sessionData_clear(argArray: JSONArray?, callbackID: String?) {
        // Clears only the session section; app-storage copies written by sessionData_setItem
        // survive.
        StorageManager.getOrCreate().removeData("Dataname_WebSession_sec")
    }

    /**
     * 세션 데이터 배열 저장
     * @param argArray [JSONObject] JSONObject 타입으로 설정 할 세션 데이터
     * @param callbackID JS callback function ID
     */
    fun sessionData_setItemArray(argArray: JSONArray?, callbackID: String?) {
        if (argArray != null && argArray.length() >= 1) {
            val jsonObject = argArray.getJSONObject(0)
            val it = jsonObject.keys()
            while(it.hasNext()) {
                val key = it.next()
                val value = jsonObject.get(key)
                // Writes to the session section only. None of sessionData_setItem's special-key
                // handling runs, and no app-storage copy is made.
                StorageManager.getOrCreate().writeData("Dataname_WebSession_sec", key, value)
            }
            // Answers with no arguments once every key has been written.
            browser?.getRequestToWebHandler()?.callbackFromNative(callbackID, null, null)
        }
    }

    /**
     * 세션 데이터 배열 가져오기
     * @param argArray [String] 가져올 세션 데이터 key 목록
     * @param callbackID JS callback function ID
     */
    fun sessionData_getItemArray(argArray: JSONArray?, callbackID: String?) {
        if (argArray != null && argArray.length() >= 1) {
            var returnObject = JSONObject()
            for (i in 0 until argArray.length()) {
                val key = argArray.getString(i)
                val value = StorageManager.getOrCreate().readData("Dataname_WebSession_sec", key, null)

                // A null value removes the key, so keys with no stored value are absent from the
                // returned object.
                returnObject.put(key, value)
            }
            browser?.getRequestToWebHandler()?.callbackFromNative(callbackID, arrayOf<Any?>(returnObject), null)
        }
    }

    /**
     * 앱 설정 동기화
     * @param argArray [JSONObject] beacon, marketPush, push, shake
     * @param callbackId JS callback function ID
     */
    fun etc_syncAppSettings(argArray: JSONArray?, callbackId: String?) {
        if (argArray != null && argArray.length() >= 1) {
            val jsonObject = argArray.getJSONObject(0)

            // Each key is optional and applied on its own; a missing key leaves that setting
            // untouched. A present key with a non-Boolean value throws, and any keys after it are
            // not applied.
            if (jsonObject.has("beacon")) {
                val beacon = jsonObject.getBoolean("beacon")
                PushSettings.instance.setBeaconEnabledInternal(beacon, true)
            }
            if (jsonObject.has("marketPush")) {
                val marketingPush = jsonObject.getBoolean("marketPush")
                PushSettings.instance.setMarketPushEnabledInternal(marketingPush, false)
            }
            if (jsonObject.has("push")) {
                val push = jsonObject.getBoolean("push")
                PushSettings.instance.setPushEnabledInternal(push, true)
            }
            if (jsonObject.has("shake")) {
                val shake = jsonObject.getBoolean("shake")
                PushSettings.instance.setShakeEnabled(shake)
                // Shake also registers or unregisters the accelerometer, exactly as
                // shake_enableShakeDetect does.
                browser?.context?.let { enableShakeSensor(it, shake) }
            }
        }
        // Answers with no arguments even when no settings object was sent.
        browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, null, null)
    }

    fun etc_resetApp(argArray: JSONArray?, callbackId: String?) {
    }

    fun etc_isFirstRunAfterInstall(argArray: JSONArray?, callbackId: String?) {
        // Answers with the first-run flag from PushSettings unchanged.
        val isFirstRun = PushSettings.instance.isFirstRunAfterInstall()
        browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(isFirstRun), null)
    }

    fun etc_isInitCompleteAfterInstall(argArray: JSONArray?, callbackId: String?) {
        val isInitComplete = PushSettings.instance.getInitCompleteAfterInstall()
        val webview = browser
        // A null stored value is answered as false.
        webview?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(isInitComplete ?: false), null)
    }

    fun etc_setInitCompleteAfterInstall(argArray: JSONArray?, callbackId: String?) {
        val webview = browser
        if (webview != null) {

        // Nothing is stored or answered when the web view is gone.
        if (argArray != null && argArray.length() >= 1) {
            var isInit: Boolean
            // Accepts a Boolean or an Int, where any non-zero Int means true: 1 gives true and 0
            // gives false. A string such as "true", or a fraction such as 1.5, answers false and
            // stores nothing.
            if (argArray.get(0) is Boolean) {
                isInit = argArray.getBoolean(0)
            } else if (argArray.get(0) is Int) {
                isInit = argArray.getInt(0) != 0
            } else {
                webview.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(false), null)
                return
            }

            PushSettings.instance.setInitCompleteAfterInstall(isInit)
            // true here means the value was stored, not that initialization is complete.
            webview.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(true), null)
        } else {
            webview.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(false), null)
        }
        }
    }

    fun etc_requestPayment(argArray: JSONArray?, callbackId: String?) {
    }

    // login 설정 관련 함수 (login_)
    /**
     * 로그아웃 알림
     * @param argArray [null]
     * @param callbackID JS callback function ID
     */
    fun login_notifyLogout(argArray: JSONArray?, callbackID: String?) {
        // Logs the user out through LoginManager, then answers with no arguments.
        LoginManager.logout(from = "login_notifyLogout")

        browser?.getRequestToWebHandler()?.callbackFromNative(callbackID, null, null)
    }

    /**
     * 로그아웃 알림
     * @param argArray [null]
     * @param callbackID JS callback function ID
     */
    fun login_notifyLogout2(argArray: JSONArray?, callbackID: String?) {
        // Same as login_notifyLogout, but passes true as the first argument to
        // LoginManager.logout.
        LoginManager.logout(true, "login_notifyLogout2")

        browser?.getRequestToWebHandler()?.callbackFromNative(callbackID, null, null)
    }

    /**
     * 웹 로그인 알림
     * @param argArray [사용자 정보 String, 카드 번호 String]
     * @param callbackId JS callback function ID
     */
    fun login_notifyLogin(argArray: JSONArray?, callbackId: String?) {
        if (argArray != null && argArray.length() >= 2) {
            val recvArgValue = argArray.getString(0)
            // Login and card storage happen only for a non-empty first item; the second item is
            // stored under k7AppCardNo. With an empty first item, the answer and the tracking
            // event below still happen.
            if ( recvArgValue != null && recvArgValue.length > 0 ) {
                Utility.putBoolean("lpoint-user-check", true)
                LoginManager.onLogin(recvArgValue)
                StorageManager.getOrCreate().writeData("Dataname_WebStorage_sec", "k7AppCardNo", argArray.getString(1))
            }

            val webview = browser
            // The page is answered before the tracking event is built, so the event's outcome
            // never delays or changes the answer.
            webview?.getRequestToWebHandler()?.callbackFromNative(callbackId, null, null)

            // set appsflyer user id
            var appsflyerUserId = ""
            // Reads the session copy written by sessionData_setItem. A missing or unparsable value
            // leaves the user ID empty.
            val memberData = StorageManager.getOrCreate().readData("Dataname_WebSession_sec", "user.memberInfo", null) as? String
            if (memberData != null) {
                val dataType = object : TypeToken<MemberInfo>() {}.type
                val dataObj: MemberInfo? = try {
                    Gson().fromJson<MemberInfo>(memberData, dataType)
                } catch ( e: Exception) { null }
                if (dataObj != null) {
                    appsflyerUserId = dataObj.userCode ?: ""
                }
            }
            val newargArray = JSONArray()
            // The event array is ["app_open", userCode]. Any failure, including a missing web
            // view, is caught and logged, so the event is simply not sent.
            newargArray.put("app_open")
            newargArray.put(appsflyerUserId)
            try {
                Logger.debug(TAG, "login_notifyLogin() sendEvent - newargArray: $newargArray");
                val trackerManager = TrackerManager(webview!!.context)
                trackerManager.sendAppsFlyerEvent(newargArray)
            } catch (e: Exception) {
                Logger.debug(TAG, "login_notifyLogin() sendEvent - e: $e");
            }
        }
    }

    /**
     * 사용자 정보 획득
     * @param argArray [null]
     * @param callbackId JS callback function ID
     */
    fun login_getUserInfo(argArray: JSONArray?, callbackId: String?) {
        // No user information is answered with a no-argument callback; otherwise the value is the
        // single argument.
        val userInfo = LoginManager.getUserInfo()
        if (userInfo == null) {
            browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, null, null)
        } else {
            browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(userInfo), null)
        }
    }

    /**
     * 사용자 정보 설정
     * @param argArray [String] 사용자 정보
     * @param callbackId JS callback function ID
     *
     * @return
     *  - [Bool] 성공/실패
     */
    fun login_setUserInfo(argArray: JSONArray?, callbackId: String?) {
        var bResult : Boolean = false
        if (argArray != null && argArray.length() >= 1) {
            val userInfo = argArray.getString(0)

            // The answer is LoginManager's result; it is false when no argument was given.
            bResult = LoginManager.setUserInfo(userInfo)
        }
        browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(bResult), null)
    }

    // page load 설정 관련 함수 (pageLoad_)
    /**
     * webview 팝업 열기
     * @param argArray [id, url, option]
     * @param callbackId JS callback function ID
     */
    fun pageLoad_loadPageInPopup(argArray: JSONArray?, callbackId: String?) {
        // Items are read with get(...).toString(). A null array gives the text "null"; an array
        // shorter than three items throws inside get, which jsExec logs, and no popup opens.
        var id: String = argArray?.get(0).toString()
        var url: String = argArray?.get(1).toString()
        var option: String = argArray?.get(2).toString()

        // The push-ready flag works once: when set, it is cleared and this popup request is
        // dropped, so the next request opens normally.
        val isBrazePushForPopup : Boolean = K7Application.getInstance().isPushReady()
        StringBuilder().append("==pageLoad_loadPageInPopup - isBrazePushForPopup : ").append(isBrazePushForPopup)
        if (isBrazePushForPopup) {
            K7Application.getInstance().setPushReady(false);
            return
        }

        val browser = browser
        StringBuilder().append("==pageLoad_loadPageInPopup - arg : [").append(argArray).append("], browser : ").append(browser)
        // Opens the popup through the main activity, passing this bridge's current web view.
        K7Application.getInstance().mainActivity.openPopupFromPage(id, url, option, this.browser)
    }
    /**
     * webview 팝업 닫기
     * @param argArray
     * @param callbackId JS callback function ID
     */
    fun pageLoad_closeCurrentPopup(argArray: JSONArray?, callbackId: String?) {
        // opt returns null for a missing index, so a missing first item goes to the main-activity
        // branch. Any of the five names assumes the current activity is a BarcodeActivity;
        // otherwise the cast throws and jsExec logs it.
        if("select-store-coupon".equals(argArray?.opt(0)) ||
                "select-voucher".equals(argArray?.opt(0)) ||
                "select-discount".equals(argArray?.opt(0)) ||
                "otc-token-result".equals(argArray?.opt(0)) ||
                "use-lpoint".equals(argArray?.opt(0))) {
            var activity = K7Application.getInstance().currentActivity
            (activity as BarcodeActivity).postNavigateToBarcode()
        } else {
            K7Application.getInstance().mainActivity.closeCurrentPopup()
        }
    }

    /**
     * 팝업 매니저로 현재 팝업 닫기
     * @param argArray [Any] 팝업 결과값
     * @param callbackId JS callback function ID
     */
    fun PageLoad_closeCurrentPopup(argArray: JSONArray?, callbackId: String?) {
        val webview = browser
        // Acts only for a web view hosted in a fragment. The first item, or null, is passed to
        // resumeTopPopup as the popup's result.
        if (webview != null && webview.getParentFragment() != null) {
            val result = if (argArray != null && argArray.length() >= 1) argArray.get(0) else null
            K7Application.getInstance().mainActivity.brivaTiaManager?.resumeTopPopup(result)
        }
    }

    /**
     * 팝업 매니저로 URL 팝업 열기
     * @param argArray [String] URL
     * @param callbackId JS callback function ID
     */
    fun PageLoad_loadPageInPopup(argArray: JSONArray?, callbackId: String?) {
        if (argArray != null && argArray.length() >= 1) {
            val popupUrl = argArray.getString(0)
            if (popupUrl != null && popupUrl.length > 0) {
                // The callback ID goes into openPopup and comes back as onPopupResult's own
                // callbackId parameter, which shadows this method's. The answer uses that returned
                // ID, and a null result is answered with no arguments.
                K7Application.getInstance().mainActivity.brivaTiaManager?.openPopup(popupUrl, callbackId, 0, object : BrivaTiaManager.OnPopupListener {
                    override fun onPopupResult(callbackId: String?, result: Any?) {
                        if (result != null) {
                            browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(result), null)
                        } else {
                            browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, null, null)
                        }
                    }
                })
            }
        }
    }

    fun PageLoad_loadPageInNewTab(argArray: JSONArray?, callbackId: String?) {
    }

    fun PageLoad_closeCurrentTab(argArray: JSONArray?, callbackId: String?) {
    }

    /**
     * 외부 브라우저로 URL 열기
     * @param argArray [String] URL 정보
     * @param callbackId JS callback function ID
     */
    fun PageLoad_loadPageInExtBrowser(argArray: JSONArray?, callbackId: String?) {
        if (argArray != null && argArray.length() >= 1) {
            val appUrl = argArray.getString(0)
            if ( appUrl != null && appUrl.length > 0 )
            {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(appUrl))
                // Opens the URL only when the current activity is MainActivity; otherwise the
                // request is dropped silently. No callback is sent either way.
                val activity = K7Application.getInstance().currentActivity
                val mainActivity = if (activity is MainActivity) activity else null
                if (mainActivity != null) {
                    mainActivity.startActivity(intent)
                }
            }
        }
    }

    // application cache 설정 관련 함수
    /**
     * 캐시 전체 삭제
     */
    fun clearAll(){
        // Entry point for native callers. It runs the page command with null arguments and
        // swallows exceptions; the actual clearing still happens later in the deferred block.
        try {
            etc_clearCahche(null, null)
        } catch ( e: Exception) {

        }
    }

    /**
     * 캐시 삭제
     * @param argArray [null]
     * @param callbackId JS callback function ID
     */
    fun etc_clearCahche(argArray: JSONArray?, callbackId: String?) {
        Utility.postDelayed({
            Logger.info(TAG, "etc_clearCahche()")
            // The context is read when the deferred block runs, so it may be null if the view was
            // collected in the meantime.
            Utility.clearWebViewDataDelayed(this.browser?.context)
        }, 1)
    }
    fun clearWebviewCahche(){
        try {
            // Native wrapper for etc_clearWebViewCache; exceptions are swallowed.
            etc_clearWebViewCache(null, null)
        } catch ( e: Exception) {

        }
    }

    /**
     * 웹뷰 캐시 삭제
     * @param argArray [null]
     * @param callbackId JS callback function ID
     */
    fun etc_clearWebViewCache(argArray: JSONArray?, callbackId: String?) {
        Utility.postDelayed({
            Logger.info(TAG, "etc_clearWebViewCache()")
            // clearCache(true) also deletes the web view's cached files on disk, not only the
            // in-memory cache.
            this.browser?.clearCache(true)
        }, 1)
    }

    /**
     * 웹뷰 히스토리 삭제
     * @param argArray [null]
     * @param callbackId JS callback function ID
     */
    fun etc_clearWebViewHistory(argArray: JSONArray?, callbackId: String?) {
        Utility.postDelayed({
            Logger.info(TAG, "etc_clearWebViewHistory()")
            // Clears back/forward history; afterwards etc_historyBack finds no history and falls
            // through to its activity branch.
            this.browser?.clearHistory()
        }, 1)
    }

    fun clearWebviewDB(){
        try {
            // Native wrapper for etc_clearWebviewDB; exceptions are swallowed.
            etc_clearWebviewDB(null, null)
        } catch ( e: Exception) {

        }
    }

    /**
     * 웹뷰 DB 삭제
     * @param argArray [null]
     * @param callbackId JS callback function ID
     */
    fun etc_clearWebviewDB(argArray: JSONArray?, callbackId: String?) {
        Utility.postDelayed({
            Logger.info(TAG, "etc_clearWebviewDB()")
            if (K7Application.getInstance().mainActivity != null) {
                // Deletes the two database files by name through the main activity's context;
                // neither command answers the page.
                K7Application.getInstance().mainActivity.deleteDatabase("webview.db")
                K7Application.getInstance().mainActivity.deleteDatabase("webviewCache.db")
            }
        }, 1)
    }

    fun clearApplicationCahche(){
        try {
            // Native wrapper for etc_clearApplicationCahche; exceptions are swallowed.
            etc_clearApplicationCahche(null, null)
        } catch ( e: Exception) {

        }
    }

    /**
     * 어플 캐시 삭제
     * @param argArray [null]
     * @param callbackId JS callback function ID
     */
    fun etc_clearApplicationCahche(argArray: JSONArray?, callbackId: String?) {
        Utility.postDelayed({
            Logger.info(TAG, "etc_clearApplicationCahche()")
            // Passes null as the second argument to Utility.clearDirectory, and does nothing when
            // the context is gone.
            this.browser?.context?.let { Utility.clearDirectory(it, null) }
        }, 1)
    }

    fun clearCookie(){
        try {
            // Native wrapper for etc_clearCookie; exceptions are swallowed.
            etc_clearCookie(null, null)
        } catch ( e: Exception) {

        }
    }

    /**
     * 웹 쿠키 삭제
     * @param argArray [null]
     * @param callbackId JS callback function ID
     */
    fun etc_clearCookie(argArray: JSONArray?, callbackId: String?) {
        Utility.postDelayed({
            Logger.info(TAG, "etc_clearCookie()")
            // Clears cookies through Utility.clearCookies using the view's context, if one still
            // exists.
            this.browser?.context?.let { Utility.clearCookies(it) }
        }, 1)
    }

    fun close_barcode_activity(argArray: JSONArray?, callbackId: String?) {
        val tempArgArray = argArray
        val tempCallbackId = callbackId

        // The arguments are captured first. The block then acts on whichever activity is current
        // when it runs, which may differ from the one current when the page called.
        Utility.postDelayed({
            if (tempArgArray != null) {
                val activity = K7Application.getInstance().currentActivity
                if (activity is MainActivity) {
                    // When MainActivity is in front, nothing closes and the answer is false.
                    browser?.getRequestToWebHandler()?.callbackFromNative(tempCallbackId, arrayOf<Any?>(false), null)
                } else if (activity is BarcodeActivity) {
                    val value = K7Application.getInstance().deepLinkValue
                    // On BarcodeActivity, a pending deep-link value prevents closing and the page
                    // gets no answer. Only with no value does the activity finish and answer true.
                    if (value == null || value.isEmpty()) {
                    // finish activity to be returned to MainActivity
                    activity.finishAndReset()

                    browser?.getRequestToWebHandler()?.callbackFromNative(tempCallbackId, arrayOf<Any?>(true), null)
                    }
                }
            }
        }, 1)
    }

    /**
     * 바코드 화면에서 웹 페이지 이동
     * @param argArray [String] 이동할 경로
     * @param callbackId JS callback function ID
     */
    fun launch_barcode_web(argArray: JSONArray?, callbackId: String?) {
        Utility.postDelayed({
            if (argArray != null) {
                val activity = K7Application.getInstance().currentActivity
                val url = argArray.get(0)
                // expected argument is String
                if (url !is String) return@postDelayed
                if (activity is BarcodeActivity) {
                    try {
                        // The path is appended to Utility.baseUrl with no separator: base "B" with
                        // path "/x" gives "B/x", but "x" gives "Bx". move_to adds "/" itself.
                        // Navigation errors are swallowed.
                        activity.navigateToWebUrl(Utility.baseUrl + url, "")
                    } catch (ex: Exception) {
                    }
                }
            }
        }, 1)
    }

    /**
     * 외부 결제 앱 실행 (미설치 시 스토어로 이동)
     * @param argArray [null]
     * @param callbackId JS callback function ID
     */
    fun launch_lpay(argArray: JSONArray?, callbackId: String?) {
        Utility.postDelayed({
            if (argArray != null) {
                // Starts a fixed external package when it has a launch intent; otherwise it opens
                // that package's Play Store page. An ActivityNotFoundException also falls back to
                // the store page.
                val activity = K7Application.getInstance().currentActivity!!

                try {
                    val pm = K7Application.getInstance().packageManager
                    val launchIntent = pm.getLaunchIntentForPackage("com.lottemembers.android")
                    if (launchIntent != null) {
                        //앱이 설치된 경우
                        activity.startActivity(Intent(launchIntent))
                    } else {
                        //설치되어 있지 않은 경우
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.lottemembers.android")))
                    }
                } catch (e: ActivityNotFoundException) {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.lottemembers.android")))
                }
            }
        }, 1)
    }

    /**
     * 웹뷰 뒤로가기
     * @param argArray [null]
     * @param callbackId JS callback function ID
     */
    fun etc_historyBack(argArray: JSONArray?, callbackId: String?) {
        Utility.postDelayed({
            val webview = browser
            // Web history comes first. Without history, a non-main activity gets onBackPressed; on
            // MainActivity with no history, nothing happens.
            if (webview != null && webview.canGoBackInternal()) {
                webview.goBackInternal()
            }
            else if (K7Application.getInstance().currentActivity !is MainActivity) {
                K7Application.getInstance().currentActivity!!.onBackPressed()
            }
        }, 1)
    }

    /**
     * 마지막 실패 URL 반환
     * @param argArray [null]
     * @param callbackId JS callback function ID
     */
    fun etc_getLastFailingUrl(argArray: JSONArray?, callbackId: String?) {
        val webview = browser

        if (webview != null) {
            // Answers with whatever getLastFailingUrl returns, which may be null.
            val lastFailingUrl = webview.getLastFailingUrl()

            webview.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(lastFailingUrl), null)
        }
    }

    /**
     * 바코드 이미지(Base64 PNG) 반환
     * @param argArray [String] 바코드 값, [String] 바코드 타입
     * @param callbackId JS callback function ID
     */
    fun etc_getBarcodeImage(argArray: JSONArray?, callbackId: String?) {
        var finalResult : String? = null
        if (argArray != null && argArray.length() >= 2) {
            val barcodeOption = argArray.getString(0)
            val barcodeType = argArray.getString(1)
            var generatedBarcode : Bitmap? = null;
            var encodeType = BarcodeFormat.AZTEC
            // "qrcode" in any case selects QR_CODE; every other type, for example "ean13", selects
            // CODE_128.
            encodeType = if ( barcodeType.equals("qrcode", true) ) BarcodeFormat.QR_CODE else BarcodeFormat.CODE_128

            // The barcode is rendered at 600 by 600 pixels, compressed to PNG (a lossless format,
            // so the quality value 100 does not change the output) and Base64-encoded.
            generatedBarcode = Utility.encodeQrCode(barcodeOption, encodeType, 600, 600)
            if (generatedBarcode != null) {
                val byteArrayBitmapStream = ByteArrayOutputStream()
                generatedBarcode.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream)
                finalResult = Base64.encodeToString(byteArrayBitmapStream.toByteArray(), Base64.DEFAULT)
            }
        }
        // A missing argument or a failed render answers with no arguments instead of a null
        // string.
        if (finalResult != null) {
            browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(finalResult), null)
        } else {
            browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, null, null)
        }
    }

    /**
     * 마지막 실패 URL 재시도
     * @param argArray [null]
     * @param callbackId JS callback function ID
     */
    fun etc_retryLastFailingUrl(argArray: JSONArray?, callbackId: String?) {
        // While a retry is pending, further calls are ignored. For example, two calls within the
        // one-second delay load the failing URL only once.
        if (mCurrentfailingurl != null) return;

        val view = browser
        if (view != null) {
            mCurrentfailingurl = view.getLastFailingUrl()

            Utility.postDelayed({
                // If the last failing URL was null, nothing loads and the field returns to null,
                // so the next call may try again.
                mCurrentfailingurl?.let {
                    view.loadUrl(it)
                }
                // Cleared after loading so that a later retry is accepted. This command never
                // answers the page.
                mCurrentfailingurl = null

            }, 1000)
        }
    }

    /**
     * 인트로 완료 알림
     * @param argArray [null]
     * @param callbackId JS callback function ID
     */
    fun etc_notifyIntroFinished(argArray: JSONArray?, callbackId: String?) {
        // The three security flags are reset and the intro-finished flag is set before branching,
        // so both branches start from the same state.
        Utility.putBoolean("newAutoLogin_security", false)
        Utility.putBoolean("nativeAutoLogin_security", false)
        Utility.putBoolean("nativeAutoLogin_total", false)
        Utility.putBoolean("etc_notifyIntroFinished", true)
        var isAutoLogin = StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "login_autologin", null) as? String
        isAutoLogin = isAutoLogin?.lowercase()
        // Same case-insensitive "on" test as deviceInfo_getAutoLoginInfo.
        val isAutoYn = isAutoLogin == "on"
        StringBuilder().append("LoginCheck >> isAutoLogin : ").append(isAutoYn)

        if(isAutoYn) {
            // The end time is recorded first. On API 26 and later, an elapsed time of 3.0 seconds
            // or more is reported through Utility.logCrashlytics (for example 3.2 is reported and
            // 2.9 is not), and the intro-finished flag goes back to false. Below API 26 it stays
            // true.
            Utility.endTimeTemp = Date().getTime()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val checkTimeTemp = Utility.getElapsedSeconds()
                StringBuilder().append("LoginCheck >> checkTimeTemp 1 : ").append(checkTimeTemp)
                if (Utility.getElapsedSeconds() >= 3.0) {
                    Utility.logCrashlytics("newAutoLogin_security", "second: ${Utility.getElapsedSeconds()}", "over 3 second", Exception())
                }
                Utility.putBoolean("etc_notifyIntroFinished", false)
            }
        } else {
            // AF event send at no auto login
            val newargArray = JSONArray()
            // Without auto login, the app_open event is sent with an empty user ID. A missing web
            // view throws inside the try and is only logged.
            newargArray.put("app_open")
            newargArray.put("")
            try{ Logger.debug(TAG, "etc_notifyIntroFinished() sendEvent - newargArray: $newargArray");
                val trackerManager = TrackerManager(browser!!.context)
                trackerManager.sendAppsFlyerEvent(newargArray) }
            catch (e: Exception) { Logger.debug(TAG, "etc_notifyIntroFinished() sendEvent - e: $e") }
        }

        Utility.postDelayed({
            //Show main webview
            val activity = K7Application.getInstance().currentActivity
            StringBuilder().append("etc_notifyIntroFinished >> currentActivity : ").append(activity)

            // On IntroActivity with a main fragment, the page reloads and the loading image is
            // finished. Without a main fragment, a dialog ends the process on confirm. Any other
            // BaseActivity finishes its auto login instead.
            if (activity is IntroActivity) {
                if (K7Application.getInstance().hasMainFragment()) {
                    K7Application.getInstance().mainFragment.reloadPage()
                    activity.finishLoadingImage()
                } else {

                    CustomConfirmDialog.showConfirm(activity, "알림", "앱 구동에 문제가 발생하여 앱을 종료합니다.", "확인", object : DialogInterface.OnClickListener { override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog?.dismiss()
                        // The process is killed and System.exit follows as a second way to end it.
                        android.os.Process.killProcess(android.os.Process.myPid())
                        System.exit(1)
                    }}, null, object : DialogInterface.OnClickListener { override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog?.dismiss()
                    }})
                }
            } else if (activity is BaseActivity) {
                activity.finishAutoLogin()
            }
        }, 1)
    }

    /**
     * 배지 카운트 설정
     * @param argArray [Int] 배지 수
     * @param callbackId JS callback function ID
     */
    fun etc_setBadgeCount(argArray: JSONArray?, callbackId: String?) {
        if (argArray != null && argArray.length() >= 1) {
            val badge = argArray.get(0)
            if (badge != null) {
                val webview = browser
                if (webview != null)
                    // The value goes through toString and parseInt, so 3 and "3" both give 3. 3.5
                    // or "abc" throws, which jsExec only logs. No callback is sent.
                    Utility.updateBadgeCount(webview.context, Integer.parseInt(badge.toString()))
            }
        }
    }

    fun etc_setCopyText(argArray: JSONArray?, callbackId: String?) {
        if (argArray != null && argArray.length() >= 1) {
            val copyText = argArray.get(0)
            // Only strings are copied; the copied text is echoed back as the answer.
            if ((copyText != null) && (copyText is String)) {
                val webview = browser
                if (webview != null) {

                    Utility.copyToClipboard(webview.context, copyText)
                    webview.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(copyText), null)
                }
            }
        }
    }

    /**
     * 스토어 업데이트 페이지로 이동
     * @param argArray [null]
     * @param callbackId JS callback function ID
     */
    fun etc_gotoUpdate(argArray: JSONArray?, callbackId: String?) {
        val webview = browser
        if (webview != null) {
            val appName = webview.context.getPackageName()
            try {
                // Tries the market: scheme first and falls back to the https store page when no
                // app handles it.
                webview.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${appName}")))
            } catch (anfe: ActivityNotFoundException) {
                webview.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${appName}")))
            }
        }
    }

    /**
     * 뒤로가기 허용 여부 설정
     * @param argArray [Boolean]
     * @param callbackId JS callback function ID
     */
    fun etc_enableGoback(argArray: JSONArray?, callbackId: String?) {
        if (argArray != null && argArray.length() > 0) {
            val goback: Boolean = argArray.getBoolean(0)
            Logger.debug(TAG, "etc_enableGoback() - $goback")
            // Sets the value later reported by canGoBack(); no callback is sent.
            mCangoback = goback
        }
    }

    /**
     * 앱 종료
     * @param argArray [null]
     * @param callbackId JS callback function ID
     */
    fun etc_exitApp(argArray: JSONArray?, callbackId: String?) {
        // Ends the process at once with no callback; System.exit follows as a second way to end
        // it.
        android.os.Process.killProcess(android.os.Process.myPid())
        System.exit(1)
    }

    /**
     * 사진첨부 처리 카메라 모듈/앨범 모듈 호출
     * @param argArray [null]
     * @param callbackId JS callback function ID
     */
    fun attach_photo(argArray: JSONArray?, callbackId: String?) {
        // Deferred to the main activity's attachPhoto; this command itself never answers.
        Utility.postDelayed({ K7Application.getInstance().mainActivity.attachPhoto() }, 1)
    }

    /**
     * 스플래시 제거
     * @param argArray [null]
     * @param callbackId JS callback function ID
     */
    fun remove_splash(argArray: JSONArray?, callbackId: String?) {
        //Change to UI thread
        Utility.postDelayed({
            // Acts on K7Application's intro activity, which must exist when the deferred block
            // runs.
            K7Application.getInstance().introActivity.showWebviewHidingImage()
        }, 1)
    }

    /**
     * test_function()
     * @param argArray 임의의 인자
     * @param callbackId JS callback function ID
     */
    fun test_function(argArray: JSONArray, callbackId: String?) {
        Logger.debug(TAG, "test_function() - number of argument : " + argArray.length())
        val nFuncArgSize = argArray.length()
        for (nFuncArgCount in 0..nFuncArgSize - 1) {
            Logger.debugFormat(TAG, "test_function() - argument # %d : %s", nFuncArgCount, argArray.get(nFuncArgCount))
        }
        // The callback ID must be a numeric string, or toInt throws and jsExec logs it. The answer
        // carries two strings and a handler that logs whatever the page sends back.
        if (callbackId != null && callbackId.toInt() > 0) {
            browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>("Param#1", "Param#2")) {responseParam ->
                Logger.debug(TAG, "JS Callback for test_function() - " + responseParam)
            }
        }
    }

    fun show_loading(argArray: JSONArray?, callbackId: String?) {
        Utility.postDelayed({
            // jsExec always passes a non-null array, so for page calls this check always passes
            // and the loading view is shown.
            if (argArray!=null) {
                val activity = K7Application.getInstance().currentActivity
                (activity as? BaseActivity)?.showLoading()
            }
        }, 1)

    }

    fun hide_loading(argArray: JSONArray?, callbackId: String?) {
        Utility.postDelayed({
            // Same as show_loading; only a BaseActivity in front reacts.
            if (argArray!=null) {
                val activity = K7Application.getInstance().currentActivity
                (activity as? BaseActivity)?.hideLoading()
            }
        }, 1)
    }

    fun screen_prevent_enable(argArray: JSONArray?, callbackId: String?) {
        Utility.postDelayed({
            // Deferred call into the main activity; there is no argument check and no callback.
            K7Application.getInstance().mainActivity.preventScreenEnable()
        }, 1)
    }

    fun screen_prevent_disable(argArray: JSONArray?, callbackId: String?) {
        Utility.postDelayed({
            K7Application.getInstance().mainActivity.preventScreenDisable()
        }, 1)
    }

    fun set_appsflyer_event_data(argArray: JSONArray?, callbackId: String?) {
        // The raw argument array goes to the main activity unchanged and undeferred, on the thread
        // jsExec runs on.
        K7Application.getInstance().mainActivity.setAppsFlyerEventData(argArray)
    }

    fun etc_setStatusBarColor(argArray: JSONArray?, callbackId: String?) {
        if (argArray != null && argArray.length() >= 3) {
            // Each component may be a decimal string or a number. For example, "12" gives 12,
            // while "0x1F" throws in parseInt.
            var r:Int; var g:Int; var b:Int;
            if (argArray.get(0) is String) {
                val rStr = argArray.getString(0)
                r = Integer.parseInt(rStr,10)
            } else {
                r = argArray.getInt(0)
            };
            if (argArray.get(1) is String) {
                val gStr = argArray.getString(1)
                g = Integer.parseInt(gStr,10)
            } else {
                g = argArray.getInt(1)
            };
            if (argArray.get(2) is String) {
                val bStr = argArray.getString(2)
                b = Integer.parseInt(bStr,10)
            } else {
                b = argArray.getInt(2)
            };

            // Builds an opaque ARGB value: for b = 128 it is 0xFF000080.
            val hexColor = -0x1000000 + (b and 0xFF)
            Logger.debugFormat(TAG, "etc_setStatusBarColor() - r:%d, g:%d, b:%d -> %x", r, g, b, hexColor)

            val webview = browser
            if (webview != null) {
                val mainThreadHandler = Handler(webview.context.applicationContext.mainLooper)
                mainThreadHandler.post { Logger.debugFormat(TAG, "etc_setStatusBarColor() -> %x", hexColor) }
            }
        }
    }

    fun etc_startAppSecureCheck(argArray: JSONArray?, eClient: String?) {
        // Returns without any answer when the web view is gone.
        val webview = browser ?: return
        val secureManager = SecureManager.getInstance()
        // The singleton is initialized with the application context before every check.
        secureManager.initialize(webview.context.applicationContext)
        // Each call launches on a new Main-dispatcher scope; the result arrives later through
        // onResult.
        CoroutineScope(Dispatchers.Main).launch {
            secureManager.checkSecurityAsync(object : SecurityCallback {
                override fun onResult(result: Int) {
                    // The check answers on the IO dispatcher; the page is answered on the main thread.
                    Utility.postDelayed({ browser?.getRequestToWebHandler()?.callbackFromNative(eClient, arrayOf<Any?>(result), null) }, 1)
                }

                override fun run() {
                }
            })
        }
    }

    fun etc_showToast(argArray: JSONArray?, callbackId: String?) {
        if(argArray!=null&&argArray.length()>=1) {
            val item = argArray.get(0)
            // Only non-empty strings are shown, as a short toast, after the deferral; no callback
            // is sent.
            if(item!=null&&item is String&&!item.isNullOrEmpty()) {
                Utility.postDelayed({
                    val webView=this.browser
                    if(webView!=null) {
                        Toast.makeText(webView.context,
                            item,
                            Toast.LENGTH_SHORT).show()

                    }
                }, 1)
            }
        }
    }

    fun etc_topBarHide(argArray: JSONArray?, callbackId: String?) {
        Utility.postDelayed({
            // Deferred call into the main activity with no arguments and no callback.
            K7Application.getInstance().mainActivity.hideTopBar()
        }, 1)
    }

    fun etc_topBarShow(argArray: JSONArray?, callbackId: String?) {
        if (argArray != null && argArray.length() >= 1) {
            // The title must be a string; anything else is ignored silently.
            val title = argArray.get(0)
            if (title != null && title is String) {
                Utility.postDelayed({
                    K7Application.getInstance().mainActivity.showTopBar(title)
                }, 1)
            }
        }
    }

    fun etc_topBarShowWithBack(argArray: JSONArray?, callbackId: String?) {
        if (argArray != null && argArray.length() >= 1) {
            // Same rule as etc_topBarShow: a non-string title is ignored silently.
            val title = argArray.get(0)
            if (title != null && title is String) {
                Utility.postDelayed({
                    K7Application.getInstance().mainActivity.showTopBarWithBack(title)
                }, 1)
            }
        }
    }

    fun etc_show_bottombar(argArray: JSONArray?, callbackId: String?) {
        Utility.postDelayed({
            if (argArray != null && argArray.length()>=1) {
                // The argument means "hide": true hides the bar and makes it transparent, while
                // false shows it and makes it opaque. Only MainActivity reacts.
                val hide:Boolean = argArray.getBoolean(0)
                if (K7Application.getInstance().currentActivity is MainActivity) {
                    K7Application.getInstance().mainActivity.setBottomBarShown(!hide)
                    K7Application.getInstance().mainActivity.setBottomBarTransparent(hide)
                }
            }
        }, 1)

    }

    fun etc_get_bottombar_height(argArray: JSONArray?, callbackId: String?) {
        Utility.postDelayed({
            val activity = K7Application.getInstance().currentActivity
            val mainActivity = if (activity is MainActivity) activity else null
            if (mainActivity != null) {
                // Answers only when MainActivity is in front; otherwise the page gets no reply.
                val height = mainActivity.getBottomBarHeight()
                this.browser?.getRequestToWebHandler()?.callbackFromNative(callbackId, arrayOf<Any?>(height), null)
            }
        }, 1)
    }


    fun etc_select_bottombar_menu(argArray: JSONArray?, callbackId: String?) {
        Utility.postDelayed({
            if (argArray != null && argArray.length()>=1) {
                // getInt accepts a number or a numeric string as the menu index.
                val menuIdx:Int = argArray.getInt(0)
                if (K7Application.getInstance().currentActivity is MainActivity) {
                    K7Application.getInstance().mainActivity.selectBottomBarMenu(menuIdx)
                }
            }
        }, 1)
    }

    fun etc_set_bottombar_dim(argArray: JSONArray?, callbackId: String?) {
        Utility.postDelayed({
            if (argArray != null && argArray.length()>=1) {
                // Applied only when MainActivity is current; no callback is sent.
                val dim:Boolean = argArray.getBoolean(0)
                val activity = K7Application.getInstance().currentActivity
                val mainActivity = if (activity is MainActivity) activity else null
                if (mainActivity != null) {
                    mainActivity.setBottomBarDim(dim)
                }
            }
        }, 1)
    }

    fun showLiquorsNotification(argArray: JSONArray?, callbackId: String?) {
        Utility.postDelayed({
            if (argArray != null && argArray.length() >= 3) {
                // Needs three items in order: an int type, a string message and a Boolean show
                // flag.
                val type = argArray.getInt(0)
                val message = argArray.getString(1)
                val show = argArray.getBoolean(2)
                if (K7Application.getInstance().currentActivity is MainActivity) {
                    K7Application.getInstance().mainActivity.showLiquorsNotification(type, message, show)
                }
            }
        }, 1)
    }

    fun show_roulette_ad(argArray: JSONArray?, callbackId: String?) {
        Utility.postDelayed({
            if (argArray != null) {
                val activity = K7Application.getInstance().currentActivity
                val mainActivity = if (activity is MainActivity) activity else null
                if (mainActivity != null) {
                    // Shows AdType.ROULETTE through showRouletteAd; show_game_ad below uses showAd
                    // with MINI_GAME instead.
                    mainActivity.showRouletteAd(AdType.ROULETTE)
                }
            }
        }, 1)
    }

    fun show_game_ad(argArray: JSONArray?, callbackId: String?) {
        Utility.postDelayed({
            if (argArray != null) {
                val activity = K7Application.getInstance().currentActivity
                val mainActivity = if (activity is MainActivity) activity else null
                if (mainActivity != null) {
                    mainActivity.showAd(AdType.MINI_GAME)
                }
            }
        }, 1)
    }

    fun zoom_webview(argArray: JSONArray, callbackId: String?) {
        var canZoom:Boolean = false
        if (argArray.length()>=1) {
            // Acts on the main fragment's web view, not necessarily this bridge's own view.
            // Built-in zoom controls are switched together with zoom support.
            canZoom = argArray.getBoolean(0)
            Utility.postDelayed({
                K7Application.getInstance().mainFragment.webView.settings.setSupportZoom(canZoom)
                K7Application.getInstance().mainFragment.webView.settings.setBuiltInZoomControls(canZoom)
            }, 1)
        }
    }

    fun show_tutorial(argArray: JSONArray?, callbackId: String?) {
        // Called directly, not deferred; it requires the main activity to exist.
        val mainActivity = K7Application.getInstance().mainActivity
        mainActivity.showTutorial()
    }

    fun show_finish_popup(argArray: JSONArray?, eClient: String?) {
        // Called directly, not deferred; it needs a main activity.
        K7Application.getInstance().mainActivity.showFinishPopup()
    }

    fun hide_payment_close_button(argArray: JSONArray?, eClient: String?) {
        K7Application.getInstance().mainActivity.hidePaymentCloseButton()
    }

    fun show_payment_close_button(argArray: JSONArray?, eClient: String?) {
        K7Application.getInstance().mainActivity.showPaymentCloseButton()
    }

    fun share_contents(argArray: JSONArray?, eClient: String?) {
        if (argArray != null) {
            // Three items of any type, read with toString. Fewer items throw, which jsExec only
            // logs.
            val title = argArray.get(0).toString()
            val message = argArray.get(1).toString()
            val link = argArray.get(2).toString()
            K7Application.getInstance().mainActivity.shareContents(title, message, link)
        }
    }

    fun app_review_store(argArray: JSONArray?, eClient: String?) {
        Utility.postDelayed({
            // Deferred call into the main activity's store review flow.
            K7Application.getInstance().mainActivity.appReviewStore();
        }, 1)
    }

    fun app_review_popup(argArray: JSONArray?, eClient: String?) {
        val title = argArray?.getString(0);
        val message = argArray?.getString(1);
        // A null array leaves title and message null and makes confirm the text "null". The answer
        // is whatever showAppReviewPopup returns.
        val confirm = argArray?.getString(2).toString();

        var resURL = K7Application.getInstance().mainActivity.showAppReviewPopup(title, message, confirm, eClient);
        browser?.getRequestToWebHandler()?.callbackFromNative(eClient, arrayOf<Any?>(resURL), null)
    }

    fun app_review(argArray: JSONArray?, eClient: String?) {
        Utility.postDelayed({
            // Deferred call into the main activity's in-app review.
            K7Application.getInstance().mainActivity.appReview();
        }, 1)
    }

    fun close_activity(argArray: JSONArray?, eClient: String?) {
        Utility.postDelayed({
            if (argArray != null) {
                val activity = K7Application.getInstance().currentActivity
                if (activity is BarcodeActivity) {
                    try {
                        // Reloads the main web view and then refreshes the barcode screen with
                        // false. Failures in either step are swallowed.
                        K7Application.getInstance().mainFragment.webView.reload()
                        activity.refreshData(false)
                    } catch (ex: java.lang.Exception) {
                    }
                }
            }
        }, 1)
    }

    fun move_setting(argArray: JSONArray?, eClient: String?) {
        // Called directly, not deferred; it opens the settings screen.
        K7Application.getInstance().mainActivity.openSettings()
    }

    fun move_settingNoti(argArray: JSONArray?, eClient: String?) {
        // Called directly; it opens the notification settings screen.
        K7Application.getInstance().mainActivity.openSettingNoti()
    }

    fun move_home(argArray: JSONArray?, eClient: String?) {
        Utility.postDelayed({
            if (argArray != null) {
                val activity = K7Application.getInstance().currentActivity!!
                // A non-main activity is finished first. The main fragment then loads
                // Utility.baseUrl unless its URL is null or already equal to it; for example, "B/"
                // differs from "B", so it reloads.
                if (activity !is MainActivity) {
                    activity.finish()
                }
                val fragment = K7Application.getInstance().mainFragment
                val currentUrl = fragment.webView.url
                if (currentUrl != null && currentUrl != Utility.baseUrl) {
                    fragment.loadUrl(Utility.baseUrl)
                }
            }
        }, 1)
    }

    fun move_to(argArray: JSONArray?, eClient: String?) {
        Utility.postDelayed({
            if (argArray != null) {
                val activity = K7Application.getInstance().currentActivity
                val url = argArray.get(0)
                // expected argument is String
                if (url !is String) return@postDelayed
                // On MainActivity the URL loads in place. On BarcodeActivity an intent carries it
                // to MainActivity, where CLEAR_TOP with SINGLE_TOP finishes the activities above
                // an existing MainActivity and delivers the intent to it. Other activities ignore
                // the request.
                if (activity is MainActivity) {
                    K7Application.getInstance().mainFragment.loadUrl(Utility.baseUrl + "/" + url)
                } else if (activity is BarcodeActivity) {
                    //move the web action to Main activity
                    val activity2 = K7Application.getInstance().currentActivity!!
                    val intent = Intent(activity2, MainActivity::class.java)
                    intent.action = "ACTION_MOVE_TO"
                    intent.putExtra("KEY_TARGET_URL", Utility.baseUrl + "/" + url)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    activity2.startActivity(intent)
                }
            }
        }, 1)
    }

    fun show_offerwall(argArray: JSONArray?, eClient: String?) {
        Utility.postDelayed({
            if (argArray != null) {
                val activity = K7Application.getInstance().currentActivity
                val mainActivity = if (activity is MainActivity) activity else null
                if (mainActivity != null) {
                    // Shown only when MainActivity is in front; no callback is sent.
                    mainActivity.showOfferwall()
                }
            }
        }, 1)

    }

    /**
     * 화면 밝기 설정
     * @param argArray [Int] 밝기(%), [Int] 지속 시간
     * @param callbackID JS callback function ID
     */
    fun etc_setScreenBrightness(argArray: JSONArray?, callbackID: String?) {
        // Defaults of 100 and 5000 remain for missing items, the text "null" or other types; a
        // non-numeric string throws in toInt.
        var brightValueTotal : Int = 100
        var brightValueEff : Int = 5000
        if (argArray != null && argArray.length() >= 2) {
            var brightValueTemp = argArray.get(0)
            var brightValueEffTemp = argArray.get(1)
            if (brightValueTemp is Int) {
                brightValueTotal = brightValueTemp
            } else if (brightValueTemp is String) {
                if (brightValueTemp != "null" ) {
                    brightValueTotal = brightValueTemp.toInt()
                }
            }
            if (brightValueEffTemp is Int) {
                brightValueEff = brightValueEffTemp
            } else if (brightValueEffTemp is String) {
                if (brightValueEffTemp != "null" ) {
                    brightValueEff = brightValueEffTemp.toInt()
                }
            }
        }
        // The percentage becomes a fraction: 70 gives 0.7. There is no clamping, so 150 gives 1.5.
        val brightValue: Float = (brightValueTotal)/100f
        if(this.browser != null && this.browser!!.getParentFragment() != null)
        {
            // Needs the fragment hosting this web view; the window of that fragment's activity is
            // passed to Utility.changeBrightness.
            val activity = this.browser!!.getParentFragment()?.get()?.requireActivity()
            val window = activity!!.window
            Utility.changeBrightness(window, brightValue, brightValueEff)
        }
    }

    fun setReceiptBannerVisible(argArray: JSONArray?, eClient: String?) {
        Utility.postDelayed({
            if (argArray != null && argArray.length() >= 1) {
                val bannerShow:Boolean = argArray.getBoolean(0)
                val activity = K7Application.getInstance().currentActivity
                if (activity is MainActivity) {
                    // MainActivity gets a method call, while BarcodeActivity only has its
                    // bannerShown property set.
                    K7Application.getInstance().mainActivity.setReceiptBannerVisible(bannerShow)
                } else {
                    val barcodeActivity = if (activity is BarcodeActivity) activity else null
                    if (barcodeActivity != null) {
                        barcodeActivity.bannerShown = bannerShow
                    }
                }
            }
        }, 1)

    }

    companion object {
        /**
         * Log tag used by every command in this bridge.
         */
        private const val TAG = "RequestFromWebHandler"

        /**
         * Feeds the accelerometer to ShakeSensorManager while shake detection is on; its listeners
         * (each HybridWebView's RequestToWebHandler) then send event_shake to their pages.
         */
        fun enableShakeSensor(context: Context, enable: Boolean) {
            val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            val shakeSensorManager = ShakeSensorManager.getInstance()
            if (enable) {
                // A device without an accelerometer registers nothing, without error.
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
                    sensorManager.registerListener(shakeSensorManager, it, SensorManager.SENSOR_DELAY_UI)
                }
            } else {
                // Unregisters the shake listener from every sensor it was attached to.
                sensorManager.unregisterListener(shakeSensorManager)
            }
        }
    }

}
