/*
 * Sends the app's intro and barcode calls to its own server and maps each JSON reply onto a model
 * class. Each public method only names a path, a body and the reply type. get and post build an
 * OkHttp request against Utility.getServerUrl(), and call runs it, checks the status and parses
 * the body with the shared Gson. Every caller uses the one instance, so the OkHttpClient and its
 * connection pool are shared.
 */
package network

import app.auth.ApiResponse
import app.auth.BarcodeData
import app.auth.BarcodeDisplayResponse
import app.auth.SettingData
import app.auth.CardListInfo
import app.auth.DiscountStatusReq
import app.auth.DiscountStatusResponse
import app.auth.IntroCommonSettingsInfo
import app.auth.LpointUserCheckResponse
import app.auth.MarketingUpdate
import app.auth.PaymentRequest
import app.auth.ReceiveResultInfo
import app.auth.SystemCheckInfo
import app.brivatia.Logger
import com.google.gson.Gson
import com.google.gson.JsonParseException
import kr.co.garletia.domain.utils.Utility
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The client of the app's own server: JSON over HTTP to the server that Utility.getServerUrl()
 * names (the serverUrl setting). Every call blocks, so callers make it off the main thread; a reply
 * that is not 2xx, or that does not parse, throws IOException.
 */
class ApiClient private constructor() {

    /**
     * The instance is built when the companion initialises, so getInstance never returns null.
     */
    companion object {
        private const val TAG = "ApiClient"
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val instance = ApiClient()

        @JvmStatic
        fun getInstance(): ApiClient = instance
    }

    private val gson = Gson()
    /**
     * Connecting and each read wait at most 10 seconds before the call fails with a
     * SocketTimeoutException, which is an IOException.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    // --- intro

    /** The auto-login token info of the member saved on this device (type "new" registers one). */
    fun getMyTknInfoId(userId: String, deviceId: String, type: String): ApiResponse =
        post("/api/auth/token-info", mapOf("userId" to userId, "deviceId" to deviceId, "type" to type), ApiResponse::class.java)

    /** The same token info, fetched again for a re-login (BaseActivity.startAutoLogin). */
    fun getAutoLoginToken(userId: String, deviceId: String, regDetiType: String): ApiResponse =
        getMyTknInfoId(userId, deviceId, regDetiType)

    /** The common settings: versions, loading image, stored consents, native-login flag. */
    fun introCommonSettings(dataReq: Map<String, String>): IntroCommonSettingsInfo =
        post("/api/intro/common-settings", dataReq, IntroCommonSettingsInfo::class.java)

    /** The maintenance window. */
    fun introSystemCheck(): SystemCheckInfo = get("/api/intro/system-check", SystemCheckInfo::class.java)

    /** Stores the device's marketing consent of the given kind. */
    fun updateDeviceMarketing(marketingUpdate: MarketingUpdate): ReceiveResultInfo =
        post("/api/device/marketing", marketingUpdate, ReceiveResultInfo::class.java)

    // --- barcode

    fun getBarcodeSetting(deviceId: String): SettingData =
        post("/api/barcode/setting", mapOf("deviceId" to deviceId), SettingData::class.java)

    /**
     * Gson serialises the whole PaymentRequest, so its field names become the JSON keys the server
     * reads.
     */
    fun createBarcode(paymentRequest: PaymentRequest): BarcodeData =
        post("/api/barcode/create", paymentRequest, BarcodeData::class.java)

    fun getDiscountStatus(discountStatusReq: DiscountStatusReq): DiscountStatusResponse =
        post("/api/barcode/discount-status", discountStatusReq, DiscountStatusResponse::class.java)

    fun checkLpointUser(userCode: String): LpointUserCheckResponse =
        post("/api/barcode/lpoint-user", mapOf("userCode" to userCode), LpointUserCheckResponse::class.java)

    fun cardRegistManagement(regMenu: String): CardListInfo =
        post("/api/barcode/cards", mapOf("regMenu" to regMenu), CardListInfo::class.java)

    fun updateBarcodeAlwaysShow(deviceId: String, displayYn: String): BarcodeDisplayResponse =
        post("/api/barcode/display", mapOf("deviceId" to deviceId, "displayYn" to displayYn), BarcodeDisplayResponse::class.java)

    // ---

    private fun <T> get(path: String, type: Class<T>): T =
        call(Request.Builder().url(Utility.getServerUrl() + path).get().build(), type)

    /**
     * Utility.getServerUrl() is called for every request, so the base URL is not fixed when the
     * client is built; path is appended to it unchanged.
     */
    private fun <T> post(path: String, body: Any, type: Class<T>): T =
        call(Request.Builder().url(Utility.getServerUrl() + path).post(gson.toJson(body).toRequestBody(JSON)).build(), type)

    private fun <T> call(request: Request, type: Class<T>): T {
        Logger.debug(TAG, "${request.method} ${request.url}")
        // The request runs synchronously on the calling thread, and use closes the response on
        // every path, including the throws. The body is read before the status check, and a
        // missing body becomes an empty string.
        http.newCall(request).execute().use { response ->
            val text = response.body?.string() ?: ""
            // Any status outside 200 to 299 fails, and the reply text is not put into the message.
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} from ${request.url}")
            try {
                // Gson returns null for empty text, so a successful reply with no body, such as a
                // 204, fails here instead of returning null.
                return gson.fromJson(text, type) ?: throw IOException("Empty reply from ${request.url}")
            } catch (e: JsonParseException) {
                // Malformed JSON or a type mismatch is rewrapped so that callers catch one
                // exception type, and the Gson error is kept as the cause.
                throw IOException("Unreadable reply from ${request.url}", e)
            }
        }
    }
}
