/*
 * Sends analytics events to two services: AppsFlyer events built from a JSONArray whose first
 * element is the event name, and Firebase Analytics events chosen from a fixed set of event types.
 * sendAppsFlyerEvent first reads a stored member JSON to set the AppsFlyer customer user id, then
 * turns the array into a named parameter map through buildEventParams and logs it.
 * logFirebaseEvent refreshes the Firebase user properties from another stored member record and
 * the login state before it logs each event. The Firebase instance and the Context are fields set
 * by the Context constructor, so instances must be built with that constructor before any sending
 * method is called.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import app.auth.MemberInfo
import login.LoginManager
import org.json.JSONArray
import com.google.gson.reflect.TypeToken

/**
 * The primary constructor takes no arguments and assigns nothing; an instance meant to send events
 * has to come from the secondary Context constructor.
 */
class TrackerManager() {

    private val TAG = "TrackerManager"
    /**
     * Only the Context constructor assigns these two lateinit fields. On an instance built with
     * the no-argument constructor, reading either one throws UninitializedPropertyAccessException,
     * and every sending method reads at least one of them.
     */
    private lateinit var mAnalytics: FirebaseAnalytics
    private lateinit var mCtx: Context

    /**
     * Delegates to the empty primary constructor, then binds the Firebase Analytics instance for
     * this Context and keeps the Context for AppsFlyer's logEvent call.
     */
    constructor(context: Context) : this() {
        mAnalytics = FirebaseAnalytics.getInstance(context)
        mCtx = context
    }

    // ------------------------------
    // sendAppsFlyerEvent
    // ------------------------------
    fun sendAppsFlyerEvent(externalApiParams: JSONArray?) {
        // The member record is read from the web-session store under the key user.memberInfo;
        // updateUserProperties reads the same key from the app store instead, so AppsFlyer and
        // Firebase can be fed from different records.
        val storageManager = storage.StorageManager.getOrCreate()
        var ws_data = storageManager.readData("Dataname_WebSession_sec", "user.memberInfo", null)
        // Any stored value that is not a String, including a missing one, counts as absent, and
        // the parse below is then skipped.
        val wsMemberInfoStr = if (ws_data is String) ws_data else null

        // Resolves to the userCode of the parsed member. It is null when nothing is stored, when
        // the JSON does not parse (the exception is caught and dropped), or when the parsed object
        // has no userCode.
        val ws_userCode = wsMemberInfoStr?.let { jsonString ->
            try {
                // The anonymous TypeToken subclass hands MemberInfo to Gson as the target type;
                // because MemberInfo takes no type arguments, this acts the same as passing the
                // class itself.
                val type = object : TypeToken<MemberInfo>() {}.type
                Gson().fromJson<MemberInfo?>(jsonString, type)
            } catch (e: Exception) {
                null
            }?.userCode
        }

        // AppsFlyer 로 보내기!
        val instance = AppsFlyerLib.getInstance()
        // Set before logEvent so that the event sent below carries this id; when no userCode could
        // be read, null is passed here.
        instance.setCustomerUserId(ws_userCode)
        val logEventListener = object : AppsFlyerRequestListener {
            override fun onSuccess() {
                "$TAG AppsFlyer logEvent success"
            }

            override fun onError(errorCode: Int, errorDesc: String) {
                "$TAG AppsFlyer logEvent error $errorDesc"
            }
        }
        // The event name is the array's first element as text. With a null array, Kotlin's
        // null-safe toString gives the literal "null", and buildEventParams then returns an empty
        // map for it. If an element is missing at any index the chosen branch reads, JSONArray.get
        // throws JSONException while the arguments are built; nothing here catches it, so the
        // event is not logged.
        instance.logEvent(mCtx, externalApiParams?.get(0).toString(), buildEventParams(externalApiParams), logEventListener)

        // parapms 확인용 로그
        try {
            val eventName = externalApiParams?.get(0)
            val eventParams = buildEventParams(externalApiParams)
            "sendEvent() - $eventName => $eventParams"
        } catch (e: Exception) {
            "sendEvent() - exception : $e "
        }

        validateEventName(externalApiParams)
    }

    // --------------
    // logFirebaseEvent
    // --------------
    fun logFirebaseEvent(eventType: String, params: Bundle) {
        // 사용자 속성 업데이트
        updateUserProperties()

        // Firebase 이벤트 전송
        when (eventType) {
            // updateUserProperties runs first on every call, even for event types not matched
            // here, so the user properties are refreshed before the event is recorded. Only these
            // five event types are forwarded; any other eventType falls through the when and
            // nothing is logged.
            FirebaseAnalytics.Event.SCREEN_VIEW -> {
                mAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
            }
            "click_event" -> mAnalytics.logEvent("click_event", params)
            FirebaseAnalytics.Event.LOGIN -> mAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params)
            FirebaseAnalytics.Event.SIGN_UP -> mAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params)
            FirebaseAnalytics.Event.PURCHASE -> mAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params)
        }
    }

    // ------------------------------
    // buildEventParams
    // ------------------------------
    fun buildEventParams(externalApiParams: JSONArray?): Map<String, Any> {

        // Derived the same way as in sendAppsFlyerEvent: a null array gives "null" and so the
        // empty-map branch, while an empty array makes get(0) throw JSONException.
        val eventName = externalApiParams?.get(0).toString()

        // Each branch maps fixed positions of the array to AppsFlyer parameter names; the trailing
        // numbers count from 1, so "// 2" means index 1. linkedMapOf keeps the insertion order
        // shown. Every value goes through toString, so a JSON null element is sent as "null"
        // rather than left out, and reading past the end of the array throws JSONException.
        // Unknown names fall to the else branch and yield an empty map.
        return when (eventName) {
            "af_content_view_storage" -> {
                // The content-view branches other than the product view share this two-field
                // layout. For example, ["af_content_view_point", "U1", "stamp"] gives
                // {af_customer_user_id=U1, af_content=stamp}; a two-element array throws when
                // index 2 is read.
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_content" to externalApiParams?.get(2).toString(),          // 3
                )
            }
            "af_content_view_attendance" -> { // 출석체크 페이지뷰
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_content" to externalApiParams?.get(2).toString(),          // 3
                )
            }
            "af_content_view_pickup" -> { // 픽업 서비스 페이지뷰
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_content" to externalApiParams?.get(2).toString(),          // 3
                )
            }
            "af_content_view_giftcard" -> { // 내 기프트카드 페이지뷰
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_content" to externalApiParams?.get(2).toString(),          // 3
                )
            }
            "af_content_view_inventory" -> { // 내재고 페이지뷰
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_content" to externalApiParams?.get(2).toString(),          // 3
                )
            }
            "af_content_view_point" -> { // 스탬프/적립금/쿠폰 서비스 페이지뷰
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_content" to externalApiParams?.get(2).toString(),          // 3
                )
            }
            "af_content_view_subscription" -> { // 정기구독 상세 페이지뷰
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_content" to externalApiParams?.get(2).toString(),          // 3
                )
            }
            "af_content_view_reservation" -> { // 예약구매 상세 페이지뷰
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_content" to externalApiParams?.get(2).toString(),          // 3
                )
            }
            "af_content_view_delivery" -> { // 매장픽업 상세 페이지뷰
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_content" to externalApiParams?.get(2).toString(),          // 3
                )
            }
            "af_content_view_coupon" -> { // 내재고 > 쿠폰 리스트 페이지뷰
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_content" to externalApiParams?.get(2).toString(),          // 3
                )
            }
            "af_content_view_event" -> { // 내재고 >  쿠폰 이벤트 페이지뷰
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_content" to externalApiParams?.get(2).toString(),          // 3
                )
            }
            "af_content_view_sevencon" -> {
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_content" to externalApiParams?.get(2).toString(),          // 3
                )
            }
            "af_content_view_chatbot" -> { // 챗봇 상세 페이지뷰
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_content" to externalApiParams?.get(2).toString(),          // 3
                )
            }
            "af_content_view_special" -> { // 전용 페이지뷰
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_content" to externalApiParams?.get(2).toString(),          // 3
                )
            }
            "af_content_view_eachevent" -> { // 이벤트 상세 페이지뷰
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_content" to externalApiParams?.get(2).toString(),          // 3
                )
            }
            "af_content_view_exhibition" -> {
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_content" to externalApiParams?.get(2).toString(),          // 3
                )
            }
            "af_content_view_store" -> {
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_content" to externalApiParams?.get(2).toString(),          // 3
                )
            }
            "af_content_view_product" -> { // 상품 상세 페이지뷰
                // The currency is fixed to KRW rather than read from the array, so only indices 1
                // to 4 are needed. A five-element array such as [name, "U1", "P9", "gift", "3000"]
                // fills every field.
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_content_id" to externalApiParams?.get(2).toString(),       // 3
                    "af_content_type" to externalApiParams?.get(3).toString(),     // 4
                    "af_price" to externalApiParams?.get(4).toString(),            // 5
                    "af_currency" to "KRW"                                         // 6
                )
            }
            "af_barcode_view" -> { // 결제 바코드 팝업 페이지뷰
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_content" to externalApiParams?.get(2).toString(),          // 3
                )
            }
            "af_complete_registration" -> { // 회원가입 완료
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(),    // 2
                    "af_registration_method" to externalApiParams?.get(2).toString(), // 3
                )
            }
            "af_login" -> { // 로그인 성공
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString()     // 2
                )
            }
            "af_purchase" -> { // 상품 구매 완료
                // Needs ten elements, indices 0 to 9. Every backslash is stripped from the order
                // info at index 9, so an escaped quote written as backslash-quote becomes a plain
                // quote. Price, quantity, revenue and discount stay strings exactly as given.
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_price" to externalApiParams?.get(2).toString(),            // 3
                    "af_currency" to externalApiParams?.get(3).toString(),         // 4
                    "af_quantity" to externalApiParams?.get(4).toString(),         // 5
                    "af_order_id" to externalApiParams?.get(5).toString(),         // 6
                    "af_revenue" to externalApiParams?.get(6).toString(),          // 7
                    "af_discount" to externalApiParams?.get(7).toString(),         // 8
                    "af_service" to externalApiParams?.get(8).toString(),          // 9
                    "af_order_info" to externalApiParams?.get(9).toString().replace("\\", "")  // 10
                )
            }
            "af_delivery_purchase" -> { // 픽업서비스 주문 완료
                // Unlike af_purchase, this layout has no price or quantity. It puts the content
                // type at index 2 and the currency at index 3, so callers must follow this
                // branch's own order, which needs six elements.
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_content_type" to externalApiParams?.get(2).toString(),     // 3
                    "af_currency" to externalApiParams?.get(3).toString(),         // 4
                    "af_revenue" to externalApiParams?.get(4).toString(),          // 5
                    "af_discount" to externalApiParams?.get(5).toString(),         // 6
                )
            }
            "af_new_delivery_purchase" -> { // 픽업(신규)서비스 주문 완료
                // This event uses yet another order: price, discount, revenue, currency, then
                // content type at indices 2 to 6. With 5000 at index 2 and 500 at index 3, the
                // revenue at index 4 is taken as sent and is not computed from them.
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_price" to externalApiParams?.get(2).toString(),            // 3
                    "af_discount" to externalApiParams?.get(3).toString(),         // 4
                    "af_revenue" to externalApiParams?.get(4).toString(),          // 5
                    "af_currency" to externalApiParams?.get(5).toString(),         // 6
                    "af_content_type" to externalApiParams?.get(6).toString(),     // 7
                )
            }
            "af_new_purchase" -> { // 기프트샵 주문 완료
                // Uses the af_purchase keys but not its positions: here the discount is at index
                // 3, the currency at index 5 and the order info at index 9, again with backslashes
                // removed. Ten elements are required.
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_price" to externalApiParams?.get(2).toString(),            // 3
                    "af_discount" to externalApiParams?.get(3).toString(),         // 4
                    "af_revenue" to externalApiParams?.get(4).toString(),          // 5
                    "af_currency" to externalApiParams?.get(5).toString(),         // 6
                    "af_service" to externalApiParams?.get(6).toString(),          // 7
                    "af_quantity" to externalApiParams?.get(7).toString(),         // 8
                    "af_order_id" to externalApiParams?.get(8).toString(),         // 9
                    "af_order_info" to externalApiParams?.get(9).toString().replace("\\", "") // 10
                )
            }
            "af_storage_gift" -> { // 상품 선물하고 보내기 클릭
                // Needs seven elements; the order info at index 6 has its backslashes removed, as
                // in the purchase events.
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_price" to externalApiParams?.get(2).toString(),            // 3
                    "af_currency" to externalApiParams?.get(3).toString(),         // 4
                    "af_quantity" to externalApiParams?.get(4).toString(),         // 5
                    "af_service" to externalApiParams?.get(5).toString(),          // 6
                    "af_order_info" to externalApiParams?.get(6).toString().replace("\\", "") // 7
                )
            }
            "af_search_store" -> { // 스토어 검색완료
                // The three search branches, this one, af_search and af_search_inventory, each
                // send only the user id and the search text at index 2.
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(),  // 2
                    "af_search_string" to externalApiParams?.get(2).toString()      // 3
                )
            }
            "af_search" -> { // 검색완료
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(),  // 2
                    "af_search_string" to externalApiParams?.get(2).toString()      // 3
                )
            }
            "af_search_inventory" -> { // 내재고 검색
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(),  // 2
                    "af_search_string" to externalApiParams?.get(2).toString()      // 3
                )
            }
            "af_add_to_wishlist" -> { // 찜하기 등록
                // Adding to and removing from the wishlist send the same fields as the product
                // view, with the currency again fixed to KRW.
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(),  // 2
                    "af_content_id" to externalApiParams?.get(2).toString(),        // 3
                    "af_content_type" to externalApiParams?.get(3).toString(),      // 4
                    "af_price" to externalApiParams?.get(4).toString(),             // 5
                    "af_currency" to "KRW"             // 6
                )
            }
            "af_remove_from_wishlist" -> { //찜하기 삭제
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(),  // 2
                    "af_content_id" to externalApiParams?.get(2).toString(),        // 3
                    "af_content_type" to externalApiParams?.get(3).toString(),      // 4
                    "af_price" to externalApiParams?.get(4).toString(),             // 5
                    "af_currency" to "KRW"             // 6
                )
            }
            "af_add_to_cart" -> { // 기프트샵 장바구니담기 > 상품등록
                // Needs seven elements, indices 0 to 6; the service comes from index 6 and the
                // currency is appended as the fixed value KRW.
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_content_id" to externalApiParams?.get(2).toString(),       // 3
                    "af_content_type" to externalApiParams?.get(3).toString(),     // 4
                    "af_price" to externalApiParams?.get(4).toString(),            // 5
                    "af_quantity" to externalApiParams?.get(5).toString(),         // 6
                    "af_service" to externalApiParams?.get(6).toString(),          // 7
                    "af_currency" to "KRW"              // 8
                )
            }
            "af_remove_from_cart" -> { // 기프트샵 장바구니담기 > 상품삭제
                // Removing from the cart sends no price, quantity or currency, and the service
                // moves to index 4. An array laid out for af_add_to_cart would therefore put its
                // price into af_service here.
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_content_id" to externalApiParams?.get(2).toString(),       // 3
                    "af_content_type" to externalApiParams?.get(3).toString(),     // 4
                    "af_service" to externalApiParams?.get(4).toString(),          // 5
                )
            }
            "af_share" -> { // 상품 상세에서 공유하기 클릭하고 SNS선택시
                // The channel at index 4 is sent under the key af_share, the same text as the
                // event name.
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(), // 2
                    "af_content_id" to externalApiParams?.get(2).toString(),       // 3
                    "af_content_type" to externalApiParams?.get(3).toString(),     // 4
                    "af_share" to externalApiParams?.get(4).toString(),            // 5
                )
            }
            "app_open" -> { // 앱 실행
                // Only the user id is read, so a two-element array is enough.
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(),
                )
            }
            "af_content_view_eachexhibition" -> {
                // Same two-field layout as the other content-view events: user id at index 1 and
                // content at index 2.
                linkedMapOf(
                    "af_customer_user_id" to externalApiParams?.get(1).toString(),
                    "af_content" to externalApiParams?.get(2).toString(),
                )
            }
            else -> linkedMapOf()
        }
    }

    // ------------------------------
    // updateUserProperties
    // ------------------------------
    fun updateUserProperties() {
        // Reads the app store, not the web-session store used for the AppsFlyer customer id. A
        // non-String value or a JSON parse error leaves memberInfo null.
        val storageManager = storage.StorageManager.getOrCreate()
        var app_data = storageManager.readData("Dataname_AppStorage_sec", "user.memberInfo", null)
        val memberInfoStr = if (app_data is String) app_data else null
        val memberInfo = memberInfoStr?.let { jsonString ->
            try {
                val type = object : TypeToken<MemberInfo>() {}.type
                Gson().fromJson<MemberInfo?>(jsonString, type)
            } catch (e: Exception) {
                null
            }
        }

        // The login flag comes only from LoginManager. A logged-in user with no stored or
        // unparseable member record still gets user_login_yn set to Y, with every other property
        // empty.
        val isLoggedIn = if (LoginManager.isLoggedIn()) "Y" else "N"
        if (isLoggedIn == "Y") {
            // Each missing field falls back to an empty string, so every property is set on each
            // call rather than skipped.
            val userID = memberInfo?.userID ?: ""
            val userCode = memberInfo?.userCode ?: ""
            val userAge = memberInfo?.userAge ?: ""
            val userGender = memberInfo?.userGender ?: ""
            val userMyStore = memberInfo?.userMyStore ?: ""
            val userGrade = memberInfo?.userGrade ?: ""
            val userSignupDate = memberInfo?.userSignupDate ?: ""

            // user_gift_no carries the member's userCode, the same field sendAppsFlyerEvent uses
            // as the AppsFlyer customer id, though read here from a different store.
            mAnalytics.setUserId(userID)
            mAnalytics.setUserProperty("user_gift_no", userCode)
            mAnalytics.setUserProperty("user_age", userAge)
            mAnalytics.setUserProperty("user_gender", userGender)
            mAnalytics.setUserProperty("user_login_yn", isLoggedIn)
            mAnalytics.setUserProperty("user_my_store", userMyStore)
            mAnalytics.setUserProperty("user_grade", userGrade)
            mAnalytics.setUserProperty("user_signup_date", userSignupDate)
        } else {
            // When the user is logged out, the same keys are all set to empty strings and
            // user_login_yn is set to N. Values from an earlier logged-in user are thus replaced
            // at the next logFirebaseEvent call.
            val logoutID = ""
            val logoutCode = ""
            val logoutAge = ""
            val logoutGender = ""
            val logoutMyStore = ""
            val logoutGrade = ""
            val logoutSignupDate = ""

            mAnalytics.setUserId(logoutID)
            mAnalytics.setUserProperty("user_gift_no", logoutCode)
            mAnalytics.setUserProperty("user_age", logoutAge)
            mAnalytics.setUserProperty("user_gender", logoutGender)
            mAnalytics.setUserProperty("user_login_yn", isLoggedIn)
            mAnalytics.setUserProperty("user_my_store", logoutMyStore)
            mAnalytics.setUserProperty("user_grade", logoutGrade)
            mAnalytics.setUserProperty("user_signup_date", logoutSignupDate)
        }
    }

    // ------------------------------
    // validateEventName
    // ------------------------------
    fun validateEventName(externalApiParams: JSONArray?) {
        val eventName = externalApiParams?.get(0).toString()
    }

}
