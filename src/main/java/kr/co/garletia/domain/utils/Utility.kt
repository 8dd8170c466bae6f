/*
 * Gathers app-wide helpers in one singleton: it builds server URLs from the serverUrl setting,
 * briefly changes screen brightness, clears WebView caches and cookies, and reports errors and
 * traces to Firebase. It also makes barcode bitmaps, downloads images in the background and
 * reports the network type. Brightness changes share savedBrightness and brightnessRequestId: a
 * sentinel marks that nothing is saved, and the id lets only the newest request apply or restore.
 * Work that must touch views or a WebView is posted to the main looper through postDelayed. Error
 * reporting reads getNetworkType, and isNetworkConnected reduces that same code to a boolean.
 */
package kr.co.garletia.domain.utils

import android.appwidget.AppWidgetManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.view.Window
import android.webkit.CookieManager
import android.webkit.WebView

import com.google.firebase.crashlytics.CustomKeysAndValues
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.EnumMap

import kr.co.garletia.K7AppWidget
import kr.co.garletia.present.main.MainActivity
import kr.co.garletia.repository.K7Application

import app.brivatia.Logger
import storage.AppInfo
import storage.DeviceIdProvider
import storage.StorageManager
import task.Cancellable
import unnamed.ImageDownloadListener
import unnamed.PermissionResultRunnable

object Utility {

    private val serverGubun = Server_Gubun.Cloud

    enum class Server_Gubun {
        /*** 개발용 서버  */
        Dev,

        /*** 운영용 서버 (실제 유저가 사용하는 서버)  */
        Cloud,

        /*** 테스트용 서버 (174서버)   */
        Temp_174,

        /*** 테스트용 서버 (173서버)  */
        Temp_173;
    }

    /** The production server, which the serverUrl setting replaces. */
    private const val DEFAULT_SERVER_URL = "https://www.store-app.example"

    /**
     * The app's server: the serverUrl setting that SetupActivity writes to the web storage, else the
     * production server. A run points the app at this machine through that setting.
     */
    fun getServerUrl(): String =
        (StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "serverUrl", null) as? String)
            ?.takeIf { it.isNotEmpty() }?.trimEnd('/') ?: DEFAULT_SERVER_URL

    /** The server's root, with its trailing slash. */
    val baseUrl: String
        get() = getServerUrl() + "/"

    /** The main page. */
    val mainUrl: String
        get() = baseUrl

    /**
     * The secret shared with the web pages (AesCipher's key). The production value was kept here
     * encoded and is not decoded: it is the secretKey setting in the web storage, which a run writes.
     */
    val configValue: String
        get() = StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "secretKey", "") as? String ?: ""


    /**
     * Millisecond marks read only by logElapsedTime, which takes end minus start.
     */
    var startMillis: Long = 0
    var endMillis: Long = 0

    /**
     * Millisecond marks that getElapsedSeconds turns into seconds; nothing here resets them, so
     * both must be set before reading.
     */
    var startTimeTemp: Long = 0
    var endTimeTemp: Long = 0

    // -Float.MAX_VALUE 는 저장된 밝기 값이 없음을 의미
    var savedBrightness = -Float.MAX_VALUE
    /**
     * Raised by changeBrightness for each accepted request. Posted apply and restore steps compare
     * their own id with it, so a stale step does nothing. Only this object can change it.
     */
    var brightnessRequestId = 0
        private set

    /**
     * Each value names a server page that buildUrl joins to baseUrl.
     */
    enum class Path_Gubun {

        Intro,
        Main,
        BeaconCheckIn,
        CouponBarcode,
        Alrim,
        Setting,
        CacheClearFlagForAll,
        CacheClearFlagForMe,
        IntroImage,
        RedirectPage,
        SchemeLogin;
    }

    /**
     * Traces started by toggleTrace, found again by their traceName attribute. Entries are never
     * removed, so a name keeps its Trace object for the process's life.
     */
    private var traces = ArrayList<Trace>()

    /**
     * Puts back whatever savedBrightness holds, then resets it to the sentinel so new requests are
     * accepted. The window must be non-null, and changeBrightness calls this only when a value is
     * saved.
     */
    fun restoreBrightness(window: Window?) {
        val layoutParams = window!!.attributes
        layoutParams.screenBrightness = savedBrightness
        window.attributes = layoutParams
        savedBrightness = -Float.MAX_VALUE
    }

    /*** 화면 밝기를 일정시간 동안 변경 (0 이면 저장된 밝기로 되돌림) */
    fun changeBrightness(window: Window?, brightness: Float, durationMillis: Int) {
        // Clamps to 0..1, e.g. 1.4 becomes 1.0 and -0.2 becomes 0.0, which then counts as a
        // restore request.
        var value = brightness
        if (value < 0.0f) {
            value = 0.0f
        } else if (value > 1.0f) {
            value = 1.0f
        }
        // Zero means restore: the saved value is put back on the main thread, or nothing happens
        // when none is saved.
        if (value == 0.0f) {
            if (savedBrightness != -Float.MAX_VALUE) {
                postDelayed({ restoreBrightness(window) }, 1)
            }
            return
        }
        // While an earlier brightness is still saved, a new request is ignored rather than
        // stacked, so the first saved value is the one later restored.
        if (savedBrightness != -Float.MAX_VALUE) {
            return
        }
        // savedBrightness is only set once the posted apply runs, so two quick calls both pass the
        // check above; the id ensures only the later one applies.
        val requestId = ++brightnessRequestId
        val target = value
        postDelayed({ applyBrightness(window, target, durationMillis, requestId) }, 1)
    }

    /**
     * Runs on the main thread via postDelayed. Saves the window's current brightness, sets the new
     * one, then schedules the restore durationMillis later, e.g. 3000 gives three seconds. A null
     * window or a newer request id makes it skip.
     */
    fun applyBrightness(window: Window?, brightness: Float, durationMillis: Int, requestId: Int) {
        if (window == null || requestId != brightnessRequestId) return
        val layoutParams = window.attributes
        savedBrightness = layoutParams.screenBrightness

        layoutParams.screenBrightness = brightness
        window.attributes = layoutParams

        postDelayed({
            restoreBrightnessForRequest(requestId, window)
        }, durationMillis)
    }

    /**
     * Called from the timer set by applyBrightness. Resetting savedBrightness afterwards lets
     * changeBrightness accept the next request.
     */
    fun restoreBrightnessForRequest(requestId: Int, window: Window) {
        // 저장된 밝기가 있고, 현재 요청이 가장 최신인 경우에만 실행
        if (savedBrightness != -Float.MAX_VALUE && requestId == brightnessRequestId) {
            val layoutParams = window.attributes
            layoutParams.screenBrightness = savedBrightness
            window.attributes = layoutParams
            savedBrightness = -Float.MAX_VALUE
        }
    }

    /**
     * 경로 기준 URL 생성
     * @param gubun : 경로 Enum 값
     * @return
     */
    fun buildUrl(gubun: Path_Gubun): String? {
        // The base is read once per call, so a changed serverUrl setting applies to the next URL
        // built.
        val baseUrl = baseUrl
        when (gubun) {
            // The millisecond clock is added as a query value so each intro URL differs from the
            // last.
            Path_Gubun.Intro -> return baseUrl + "intro.do?t=" + System.currentTimeMillis()
            Path_Gubun.Main -> return baseUrl + "main.do"
            // CouponBarcode and Alrim lead to the same page.
            Path_Gubun.CouponBarcode -> return baseUrl + "alert/alertMain.do"
            Path_Gubun.BeaconCheckIn -> return baseUrl + "reward/beaconcheckin.do"
            Path_Gubun.Alrim -> return baseUrl + "alert/alertMain.do"
            Path_Gubun.Setting -> return baseUrl + "setting/settingPage.do"
            Path_Gubun.CacheClearFlagForAll -> return baseUrl + "cacheclear/all"
            Path_Gubun.CacheClearFlagForMe -> return baseUrl + "cacheclear/"
            Path_Gubun.IntroImage -> return baseUrl + "upload_new/introimage/"
            Path_Gubun.RedirectPage -> return baseUrl + "reward/completeArScan.do"
            Path_Gubun.SchemeLogin -> return baseUrl + "login/ssoAppLogin.do"
            else -> return null
        }
    }

    /*** 권한 요청 (요청할 권한이 없으면 바로 결과 전달) */
    fun requestPermissions(permissions: Array<String>, requestCode: Int, resultRunnable: PermissionResultRunnable) {
        // The request needs the main activity; without one, nothing is requested and the runnable
        // is not run.
        val activity = K7Application.getInstance().takeIf { it.hasMainActivity() }?.mainActivity
        val permissionList = ArrayList<String>()
        for (permission in permissions) {
            permissionList.add(permission)
        }
        // The copied list holds every permission, so this branch is taken only for an empty array.
        // The runnable then runs at once with a results array of the same zero length.
        if (permissionList.size == 0) {
            val grantResults = IntArray(permissions.size)
            for (i in permissions.indices) {
                grantResults[0] = 0
            }
            resultRunnable.setResult(permissions, grantResults).run()
        } else {
            if (activity != null) {
                activity.requestAppPermissions(permissionList.toTypedArray(), requestCode, resultRunnable)
            }
        }
    }

    fun logElapsedTime() {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = Date()
        val cal = Calendar.getInstance()
        cal.time = date
        "cal : " + date.time
        "result★★★★★ : " + (endMillis - startMillis)
    }

    /**
     * Converts the marked interval to seconds, e.g. startTimeTemp 1000 and endTimeTemp 2500 give
     * 1.5. A start later than the end gives a negative value.
     */
    fun getElapsedSeconds(): Double {
        "START_TIME_TEMP : " + startTimeTemp + " / END_TIME_TEMP : " + endTimeTemp
        val subtract = endTimeTemp - startTimeTemp
        val result = subtract / 1000.0
        "subtract★★★★★ : " + subtract
        "result★★★★★ : " + result

        return result
    }

    /*** 파라미터에 전달한 Directory 내부에 있는 파일 모두 삭제
     * 파라미터 directory 에 null 값을 전달하면 앱 cache 디렉토리 삭제
     * @param context : Context
     * @param directory : Cache 폴더 주소값  */
    fun clearDirectory(context: Context, directory: File?) {
        // A null directory falls back to the cache directory. If that is also null, or the path
        // cannot be listed, the call does nothing.
        val dir = directory ?: context.cacheDir ?: return
        val files = dir.listFiles() ?: return
        // Recursion empties subfolders but leaves the folders themselves in place.
        for (file in files) {
            if (file.isDirectory) clearDirectory(context, file)
            else file.delete()
        }
    }

    /*** WebView Cache, Cookie 삭제 */
    fun clearWebViewData(context: Context) {
        // WebView Cache 삭제
        WebView(context).clearCache(true)

        //Cookie 삭제
        clearCookies(context)

        // The database files are deleted through the application context, whatever context was
        // passed.
        K7Application.getInstance().getAppContext().deleteDatabase("webview.db")
        K7Application.getInstance().getAppContext().deleteDatabase("webviewCache.db")
    }

    /**
     * Posting to the main looper lets any thread call this, since a WebView must be created on the
     * main thread. A null context is ignored.
     */
    fun clearWebViewDataDelayed(context: Context?) {
        if (context == null) return
        postDelayed({ clearWebViewData(context) }, 1)
    }

    fun noOp(context: Context?, packageName: String, theme: Int) {

    }

    /** Keeps a process flag (auto-login and intro progress) in the app's "Utility" preferences. */
    fun putBoolean(key: String, value: Boolean) {
        // apply() saves in the background and returns at once; the in-memory value is visible to
        // readers right away.
        K7Application.getInstance().getSharedPreferences("Utility", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
    }

    /** The visit count (sevenConCnt) is shown on the widget, so a new count refreshes it. */
    fun updateVisitCount() = updateWidget()

    /**
     * Adds 0.5 before truncating, to round to the nearest pixel, e.g. 10 dp at density 2.75 gives
     * 27.5 + 0.5 = 28.0, so 28 px.
     */
    fun dpToPx(dp: Int): Int = (dp * K7Application.getInstance().resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Writes the cookie store to disk so cookies survive a process end.
     */
    fun flushCookies() = CookieManager.getInstance().flush()

    /*** 위젯 업데이트 */
    fun updateWidget() {
        // The explicit intent reaches only K7AppWidget, with the standard widget update action.
        val context = K7Application.getInstance().applicationContext
        val widgetIntent = Intent(context, K7AppWidget::class.java)
        widgetIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        context.sendBroadcast(widgetIntent)
    }

    /*** logCrashlytics() - 커스텀 에러 로그 발송 */
    fun logCrashlytics(errFunction: String?, errCode: String?, errMsg: String?, exception: Exception) {
        // The carrier is looked up only while a current context exists, and any null becomes an
        // empty text.
        val context = K7Application.getInstance().getCurrentContext()
        val networkOperatorName = (if (context != null) AppInfo.getCarrierName() else null) ?: ""

        // The device id is read only when the application reports it available; otherwise an empty
        // text is sent.
        val deviceId = if (K7Application.getInstance().isDeviceIdAvailable()) {
            DeviceIdProvider.getDeviceId(
                K7Application.getInstance().getAppContext()
            )
        } else {
            ""
        }

        var networkType = ""
        try {
            // A NullPointerException (capabilities gone while read) is recorded as the text "null".
            networkType = getNetworkType().toString()
        } catch (e2: NullPointerException) {
            networkType = "null"
        }

        "logCrashlytics() - deviceId : $deviceId"
        "logCrashlytics() - networkOperatorName : $networkOperatorName"
        "logCrashlytics() - networkType : $networkType"

        // The device id and the three error texts are required: a null in any of them throws here,
        // before anything is recorded.
        val customKeysAndValues = CustomKeysAndValues.Builder()
            .putString("os", "AOS")
            .putString("device id", deviceId!!)
            .putString("err function", errFunction!!)
            .putString("err code", errCode!!)
            .putString("err msg", errMsg!!)
            .putString("exception msg", exception.toString())
            .putString("network type", networkType)
            .putString("network Operator", networkOperatorName)
            .build()

        // Keys are set before recording so they are attached to this exception's report.
        FirebaseCrashlytics.getInstance().setCustomKeys(customKeysAndValues)
        FirebaseCrashlytics.getInstance().recordException(exception)

    }

    /**
     * A true bool starts a trace and false stops it. A known name reuses the stored Trace. An
     * unknown name is created only on start, so stopping an unknown name does nothing.
     */
    fun toggleTrace(logName: String, bool: Boolean) {
        var trace: Trace? = null
        var isNewTrace = true
        // 이름에 해당하는 trace가 있는지 확인
        for (item in traces) {
            if (logName == item.getAttribute("traceName")) {
                isNewTrace = false
                trace = item
                if (bool) {
                    trace.start()
                } else {
                    trace.stop()
                }
                break
            }
        }

        // logName에 해당하는 트레이스가 없다면 새로운 트레이스 생성
        if (bool && isNewTrace) {
            // startTrace both creates and starts the trace, so no separate start call is needed.
            // The attribute is what the search above matches.
            val newTrace: Trace = FirebasePerformance.startTrace(logName)
            newTrace.putAttribute("traceName", logName)
            traces.add(newTrace)
        }
    }

    /*** 일정시간 경과 후 작업 수행 예약 */
    fun scheduleTask(gWork: Runnable?, millis: Int): Cancellable {
        // The caller gets back the same object that holds the scheduled work.
        val handler = Cancellable()
        handler.schedule(gWork, millis)
        return handler
    }

    fun postDelayed(gWork: Runnable?, delyMs: Int) {
        // Always runs on the main looper, whatever thread posts, and gWork must not be null. A new
        // Handler is made per call, so pending work cannot be removed through this method.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(gWork!!, delyMs.toLong())
    }

    /** Tells the main page that the member's coupons changed (a barcode was made with them). */
    fun refreshUserCoupon() {
        val app = K7Application.getInstance()
        // Sent only while the main fragment exists; a missing web handler skips the event.
        if (app.hasMainFragment()) app.mainFragment.webView.requestToWebHandler?.sendEvent("refreshUserCoupon", arrayOf())
    }

    /***
     * 앱 인텐트들 뿌려주기.
     */
    fun updateBadgeCount(context: Context?, count: Int) {
        // A launcher badge broadcast carrying the package, the MainActivity class name and the
        // count. The context must be non-null.
        val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")

        intent.putExtra("badge_count_package_name", "kr.co.garletia")
        intent.putExtra("badge_count_class_name", MainActivity::class.java.name)
        intent.putExtra("badge_count", count)

        context!!.sendBroadcast(intent)
    }

    /***
     * 저장되어있는 쿠키매니저 지우기.
     */
    fun clearCookies(context: Context) {
        // removeAllCookies works asynchronously here, with no callback; the flush then persists
        // the cookie store.
        Logger.debug("Utility", "Using clearCookies code for API >=22")
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    /**
     * Replaces the current primary clip with saveCode as plain text under a fixed label.
     */
    fun copyToClipboard(ctx: Context, saveCode: String?) {
        val clipboard: ClipboardManager =
            ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        /**
         * 저장코드를 붙여넣기 할수있는 영역의 클립보드에 복사
         */
        val clip: ClipData = ClipData.newPlainText("STR_S7_PRESENT_CODE", saveCode)

        /**
         * 클립보드에 복사
         */
        clipboard.setPrimaryClip(clip)
    }

    fun encodeQrCode(
        s: String?,
        format: BarcodeFormat?,
        desiredWidth: Int,
        desiredHeight: Int,
    ): Bitmap? {
        // A null text yields no bitmap.
        if (s == null) return null
        val encoding: String? = detectEncoding(s)
        // Hints are passed only when the text needs UTF-8; otherwise ZXing uses its own default
        // character set.
        var hint: MutableMap<EncodeHintType, Any?>? = null
        if (encoding != null) {
            hint = EnumMap<EncodeHintType, Any?>(
                EncodeHintType::class.java
            )
            hint.put(EncodeHintType.CHARACTER_SET, encoding)
        }

        val writer = MultiFormatWriter()

        val result: BitMatrix
        try {
            result = writer.encode(
                s,
                format,
                desiredWidth,
                desiredHeight,
                hint
            )
        } catch (e: IllegalArgumentException) {
            // Unsupported format
            e.message!!
            return null
        } catch (e: WriterException) {
            e.message!!
            return null
        }
        // The size comes from the matrix, not the requested size, since the writer may return
        // other dimensions.
        val width: Int = result.width
        val height: Int = result.height
        // Pixels are row-major: (x, y) sits at y * width + x, e.g. a 200 by 200 code needs 40,000
        // entries.
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (result.get(
                        x,
                        y
                    )
                ) Color.BLACK else Color.WHITE
            }
        }

        val bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    /***
     * 공통 다운로드 태스크
     * @return ImageDownloadTask
     */
    fun downloadImage(contentUrl: String, listener: ImageDownloadListener?): AsyncTask<*, *, *>? {
        // Without a listener no task is started, and null is returned.
        if (listener == null) return null
        val task =
            ImageDownloadTask(listener)

        // The URL reaches doInBackground as params[0]; the caller gets the running task.
        task.execute(contentUrl)
        return task
    }

    /**
     * Returns UTF-8 as soon as one character lies above 0xFF, else null. For example, ASCII or
     * Latin-1 text gives null, while any Hangul syllable gives UTF-8.
     */
    fun detectEncoding(s: CharSequence): String? {
        for (i in 0 until s.length) {
            if (s[i].code > 0xFF) {
                return "UTF-8"
            }
        }

        return null
    }

    fun getAppVersionName(context: Context): String {
        try {
            // Flag 0 asks for basic package info. A missing package or version name gives an empty
            // text.
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return pInfo.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.message!!
        }
        return ""
    }

    fun isNetworkConnected(): Boolean {
        // Any transport code from 0 to 3 counts as connected; only -1 means none.
        val netType: Int = getNetworkType()
        if (netType == -1) {
            return false
        }
        return true
    }

    /***
     * 현재 네트워크 형태 얻어옴
     * @return int : 네트워크인터넷 형태 (0: 이동통신, 1: WIFI, 2: 이더넷, 3: 블루투스, -1: 연결 없음)
     */
    fun getNetworkType(): Int {
        val context = K7Application.getInstance().getCurrentContext()
        // With no current context there is no ConnectivityManager, which counts as no connection.
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return -1
        // Only the active network is checked. Because of the order of the tests below, a network
        // with both cellular and Wi-Fi transports reports 0.
        val network = cm.activeNetwork

        if (network != null) {
            val actNw = cm.getNetworkCapabilities(network)
            if (actNw!!.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return 0; // Cellular = 셀룰러 = 이동통신 = 이동통신망
            } else if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return 1;
            } else if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return 2;
            } else if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                return 3;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Downloads one URL into memory on a background thread and hands the bytes to the listener.
     */
    class ImageDownloadTask(private val listener: ImageDownloadListener) : AsyncTask<String?, Void?, ByteArray?>() {
        override fun doInBackground(vararg params: String?): ByteArray? {
            val urlString = params[0]
            val baos: ByteArray

            var `is`: InputStream? = null
            var bis: BufferedInputStream? = null
            var imageOS: ByteArrayOutputStream? = null
            var conn: HttpURLConnection? = null

            try {
                val url = URL(urlString)
                // The connection is wrapped by Firebase Performance so the request is measured.
                // Caching is turned off so each call fetches the bytes again.
                conn = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
                conn!!.useCaches = false
                conn!!.requestMethod = "GET"
                conn!!.setRequestProperty("Accept", "*/*")
                `is` = conn!!.inputStream
                // available() is only a size hint for the buffer: when it is 0 the buffer starts
                // at 10240 bytes, and it grows as needed.
                val imsize: Int = `is`.available()
                bis = BufferedInputStream(`is`)
                imageOS = ByteArrayOutputStream(if (imsize == 0) 10240 else imsize)
                val buff: ByteArray = ByteArray(4096)
                var nread: Int
                // Reads in 4096-byte chunks until read returns -1 at the end of the stream.
                while ((bis.read(buff).also { nread = it }) != -1) {
                    imageOS.write(buff, 0, nread)
                }
                baos = imageOS.toByteArray()
            } catch (e: IOException) {
                Logger.error("Utility", "IOException during saving Intro Image - " + e.localizedMessage)
                return null
            } catch (e: Exception) {
                Logger.error("Utility", "EtcException : " + e.localizedMessage)
                return null
            } finally {
                // The streams and the connection are closed whether the download succeeded or not.
                try {
                    `is`?.close()
                    bis?.close()
                    imageOS?.close()
                    conn?.disconnect()
                } catch (e: IOException) {
                    e.message!!
                }
            }

            return baos
        }

        /**
         * The listener is posted even when the download failed, and then gets null.
         */
        override fun onPostExecute(result: ByteArray?) {
            // onPostExecute runs on the main thread, so this Handler posts to the main looper, and
            // the listener runs on a later pass of it.
            val handler = Handler()
            handler.post { listener.onDownloaded(result) }
        }
    }
}
