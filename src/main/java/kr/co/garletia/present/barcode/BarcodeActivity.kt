/*
 * Shows the integrated barcode screen and turns a stored barcode data set into values for the
 * current barcode type. The set is a JSON array read from secure storage under "barcode_data_set".
 * processBarcodeData parses it with Gson into CheckValue items and keeps only the items whose
 * chkKey matches the current itemType. itemType must be set before refreshData(false) or
 * processBarcodeData runs, or nothing is read. Return links from pay apps arrive through onCreate
 * and onNewIntent and fill lpayCardNo or paycoOtc. Back presses go through the web page history
 * first, then the navigation stack of nav_barcode_fragment.
 */
package kr.co.garletia.present.barcode

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import app.analytics.TrackerManager
import app.auth.AvailablePointData
import app.auth.BarcodeData
import app.auth.CheckValue
import app.auth.MemberInfo
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import res.R
import app.brivatia.CommonUtils
import app.brivatia.Logger
import kr.co.garletia.present.BaseActivity
import kr.co.garletia.repository.K7Application
import org.json.JSONArray
import storage.StorageManager
import java.util.Calendar
import java.util.Locale

/**
 * [BarcodeActivity]
 * 통합 바코드 액티비티입니다.
 *
 * ✅ 현금 / 쿠폰 / L.POINT / 정기구독 / 퀵카드 구분 처리
 */
class BarcodeActivity : BaseActivity() {

    //region Variables
    lateinit var layoutBarcodeReceiptBanner: LinearLayout
    /** Whether the receipt banner shows; setting it shows or hides the banner. */
    var bannerShown = false
        set(value) {
            // The setter reads the lateinit layoutBarcodeReceiptBanner, so assigning this before
            // onCreate looks the view up throws UninitializedPropertyAccessException.
            field = value
            layoutBarcodeReceiptBanner.visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * Cleared to null in onCreate, so a recreated activity never keeps an earlier payment.
     */
    var payInfo: BarcodeData? = null
    var payData: AvailablePointData? = null

    /**
     * Reset to null at the start of each AMOUNT_CASH pass and then taken from the item keyed
     * "voucherTotAmt"; if several match, the last one wins.
     */
    var voucherTotalAmount: String? = null
        private set
    /**
     * Set only in the SALE_COUPON branch: the first item's chkVal when that item's key is "1", or
     * "" when there are no items. Any other first key leaves the earlier value.
     */
    var couponCode: String? = null
        private set
    /**
     * Set only when the first stored item has key "6"; otherwise it keeps its earlier value.
     */
    var quickCardNo: String? = null
    /**
     * Filled from the "cardNo" query parameter of an LPay return link; it is null if the link
     * lacks that parameter.
     */
    var lpayCardNo: String? = null
    var paycoOtc: String? = null

    /**
     * processBarcodeData returns at once while this is null, so callers must set it before asking
     * for a refresh.
     */
    var itemType: BarcodeItemType? = null
    private var showPopup: Boolean = false
    var hasData: Boolean = false
    private var ready: Boolean = false
    private var isQuickCard: Boolean = false

    /**
     * Each AMOUNT_CASH pass replaces this with a new copy of cashList. Callers holding an earlier
     * list do not see it change when cashList is cleared again.
     */
    var cashItems: List<CheckValue> = mutableListOf()
        private set
    private val cashList: MutableList<CheckValue> = mutableListOf()

    var subscriptionItems: List<String> = mutableListOf()
        private set
    /**
     * Unlike the other buffers this one is public and mutable, and the SUBSCRIPTION branch also
     * writes it to storage.
     */
    val subscriptionList: MutableList<String> = mutableListOf()

    var lpointItems: List<String> = mutableListOf()
        private set
    private val lpointList: MutableList<String> = mutableListOf()

    private var selectedIndex: Int? = -1
    //endregion

    //region Navigation
    /**
     * BarcodePagesFragment → 실제 페이지 로드 요청
     */
    fun navigateToWebUrl(url: String, strValue: String) {
        // Builds the directions to BarcodePages from the URL and the extra string, then navigates
        // on the activity's barcode nav host.
        val action = BarcodePagesDirections.Factory.create(url, strValue)
        findNavController(R.id.nav_barcode_fragment)
            .navigate(action)
    }

    /**
     * 웹 핸들러에 로그인 체크를 요청하고,
     * finish 가 true 이면 액티비티를 종료합니다.
     */
    fun startPagesWithLoginChk(url: String, finish: Boolean) {
        Logger.instance.debug("BarcodeFragment", "BARCODE > startPagesWithLoginChk() - url : $url / finish : $finish ")

        // Asks the main fragment's web view handler to check the login. If requestToWebHandler is
        // null, the safe call skips the check, but finish still applies.
        K7Application.instance.mainFragment.webView
            .requestToWebHandler?.dockbarLoginChk(url)

        if (finish) {
            finish()
        }
    }

    /**
     * Finishes first and then clears the main activity's barcode state. onDestroy clears it again,
     * so the state ends false either way.
     */
    fun finishAndReset() {
        finish()
        if (K7Application.instance.hasMainActivity())
            K7Application.instance.mainActivity.updateBarcodeState(false)
    }

    //endregion

    //region Overrides
    override fun onBackPressed() {
        // 배너 가리기
        if(bannerShown) {
            // Hiding the banner does not consume the back press; the same press still goes on to
            // the web or navigation handling below.
            bannerShown = false
            layoutBarcodeReceiptBanner.visibility = View.GONE
        }

        // The current fragment comes from the application object, not from this activity's
        // fragment manager.
        val fragment = K7Application.instance.currentFragment
        if (fragment is BarcodePagesFragment) {
            // Steps back through the page's web history before leaving the page, so the whole
            // history unwinds first.
            if (fragment.mWebView.canGoBack()) {
                fragment.mWebView.goBack()
            } else {
                fragment.findNavController().popBackStack()
                // Passing true skips the storage read, because refreshData reads only when post is
                // false.
                refreshData(true)
            }
        } else super.onBackPressed()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_integration_barcode)

        // Analytics 화면 로그 전송
        logScreenView()

        // FLAG_SECURE stops screenshots and screen recording of the barcode window.
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        // Any exception from locking portrait is swallowed, so the screen still opens.
        try {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }

        // With no extras, showPopup and isQuickCard stay false.
        intent.extras?.apply {
            val sharedPreferences = K7Application.instance.getSharedPreferences("popup", Context.MODE_PRIVATE)
            val lastPopup = sharedPreferences?.getString("start_ad", null)
            var today = CommonUtils.formatDate(Calendar.getInstance(Locale.getDefault()).time, "yyyyMMdd")

            // The popup shows only when the extra POPUP is "Y" and the stored "start_ad" day
            // differs from today's yyyyMMdd string. If nothing is stored, lastPopup is null, which
            // never equals today, so "Y" alone is enough.
            showPopup = getString("POPUP", "N") == "Y" && with(lastPopup) {
                this != today
            }

            Logger.instance.debug(
                TAG, "popup - ${getString("POPUP", "N")}" +
                        ", ${lastPopup}, ${today}"
            )

            isQuickCard = getString("QUICK_CARD", "N") == "Y"
        }

        // Registers this activity with the application object, which other screens use to reach
        // it.
        K7Application.instance.setCurrentActivity(this)
        payInfo = null
        hasData = true
        ready = true

        layoutBarcodeReceiptBanner = findViewById(R.id.layoutBarcodeReceiptBanner)
        // Posted so it runs after the first layout pass. It hides the banner without going through
        // the setter, so bannerShown stays false.
        layoutBarcodeReceiptBanner.post {
            layoutBarcodeReceiptBanner.visibility = View.GONE
        }

        if (isQuickCard) {
            // itemType is set before the refresh because processBarcodeData does nothing without
            // it.
            this.itemType = BarcodeItemType.QUICK_CARD
            refreshData(false)  // 로컬 데이터로 QuickCard 요청 처리
        }

        // A pay app's return link that starts the screen is handled as onNewIntent handles it.
        handleIntent(intent)
    }


    override fun onDestroy() {
        super.onDestroy()
        if (K7Application.instance.hasMainActivity())
            K7Application.instance.mainActivity.updateBarcodeState(false)
    }

    override fun onNewIntent(intent: Intent?) {
        // A new return link is handled before the superclass call.
        handleIntent(intent)
        super.onNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()
    }

    fun handleIntent(intent: Intent?) {
        Logger.instance.debug(TAG, "handleIntent() ")
        if (intent == null) return

        // Only VIEW intents that carry a data URI count as pay-app returns. Any other intent,
        // including a normal launch, leaves the state as it is.
        if (intent.action != Intent.ACTION_VIEW) return

        val uri = intent.data ?: return
        Logger.instance.debug(TAG, "onNewIntent uri - " + uri)

        // LPAY
        if (uri.scheme == getString(R.string.k7_scheme) && uri.host == getString(R.string.k7_host_lpay)) {
            val cardNo = uri.getQueryParameter("cardNo")
            val txNum = uri.getQueryParameter("mTxNum")
            Logger.instance.debug(TAG, "onNewIntent LPay - " + cardNo + ", " + txNum)
            lpayCardNo = cardNo
            hasData = true
        } else if (uri.scheme == getString(R.string.k7_scheme_payco) && uri.host == getString(
                R.string.k7_host_payco
            )
        ) {
            // A PAYCO return link stores only its "otc" query parameter.
            paycoOtc = uri.getQueryParameter("otc")
            hasData = true
        }
    }


    fun refreshData(post: Boolean) {
        // true means the caller has already handled the data, so storage is not read.
        if (!post) {
            val resultData =
                (StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "barcode_data_set", null))

            // hasData is true only when the stored barcode set is a JSONArray. Any other stored
            // type, or none, clears it even though processBarcodeData still runs.
            hasData = resultData is JSONArray
            this.processBarcodeData()
        }
    }


    fun processBarcodeData() {
        val itemType = this.itemType

        if (itemType == null) return


        var cashItems: List<CheckValue>? = null
        val resultData =
            (StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "barcode_data_set", null))
        // A stored value that is not a JSONArray, or that Gson cannot parse, leaves cashItems
        // null, and every branch treats that as having no items.
        if (resultData is JSONArray) {
            val resultString = resultData.toString()
            var array: List<CheckValue>? = null
            try {
                array = Gson().fromJson<List<CheckValue>>(resultString, PaymentItemListType().type)
            } catch (e: Exception) {
                array = null
            }

            cashItems = array
        }

        Logger.instance.debug(
            TAG,
            "processBarcodeData() - resultData : " + (resultData as? JSONArray)
        )
        when (itemType) {
            // Example: the items (3,a), (voucherTotAmt,5000), (3,b) give cashItems [a,b] and
            // voucherTotalAmount "5000". Items with other keys are ignored.
            BarcodeItemType.AMOUNT_CASH -> {
                this.cashList.clear()
                this.voucherTotalAmount = null
                if (cashItems != null) {
                    for (l in cashItems) {
                        if (l.chkKey == "3") {
                            this.cashList.add(l)
                        } else if (l.chkKey.equals("voucherTotAmt")) {
                            voucherTotalAmount = l.chkVal
                        }
                    }
                }
                val list: MutableList<CheckValue> = mutableListOf<CheckValue>()
                list.addAll((this.cashList))
                this.cashItems = list
            }

            BarcodeItemType.SALE_COUPON -> {
                // Only the first item is checked, so a coupon item at a later position is never
                // picked up.
                val firstObject = cashItems?.firstOrNull()


                if(firstObject != null) {
                    val couponVal = if (firstObject.chkKey == "1") firstObject else null
                    if(couponVal != null) {
                        couponCode = couponVal.chkVal
                    }
                } else {
                    couponCode = ""
                }

            }

            // Collects the chkVal of every item keyed "8" in stored order, skipping null values.
            BarcodeItemType.USE_LPOINT -> {
                this.lpointList.clear()
                if (cashItems != null) {
                    for (l in cashItems) {
                        if (l.chkKey == "8") {
                            val s = l.chkVal
                            if (s != null) {
                                this.lpointList.add(s)
                            }
                        }
                    }
                }

                var list: MutableList<String> = mutableListOf<String>()
                list.addAll((this.lpointList))
                this.lpointItems =list
            }

            BarcodeItemType.SUBSCRIPTION -> {
                this.subscriptionList.clear()

                if (cashItems != null) {
                    for (l in cashItems) {
                        // Only items keyed "4" with a non-null value are kept.
                        if (l.chkKey == "4") {
                            val s = l.chkVal
                            if (s != null) {
                                this.subscriptionList.add(s)
                            }
                        }
                    }
                }

                val storageManager = StorageManager.getOrCreate()
                // The filtered list is written back even when it is empty, so it replaces any
                // earlier "subscriptionList".
                storageManager.writeData(
                    "Dataname_WebStorage_sec",
                    "subscriptionList",
                    this.subscriptionList
                )

                var list: MutableList<String> = mutableListOf<String>()
                list.addAll((this.subscriptionList))
                this.subscriptionItems = list
            }

            BarcodeItemType.QUICK_CARD -> {
                // The quick card number comes only from a first item keyed "6".
                val firstObject: CheckValue? = cashItems?.firstOrNull()

                if(firstObject != null) {
                    val quickCard = if (firstObject.chkKey == "6") firstObject else null
                    if (quickCard != null) {
                        quickCardNo = quickCard.chkVal
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * 바코드 화면으로 되돌아간 뒤 데이터를 다시 읽습니다.
     */
    fun postNavigateToBarcode() {
        // Navigation has to run on the main thread; runOnUiThread posts the block when the caller
        // is on another thread.
        runOnUiThread {
            val navHost = findNavController(R.id.nav_barcode_fragment)
            // Leaves the current page, then re-reads the stored set for the current itemType.
            navHost.popBackStack()

            refreshData(false)
        }
    }
    //endregion

    class PaymentItemListType : TypeToken<List<CheckValue>>()

    companion object {
        private val TAG = "BarcodeActivity"
    }

    // 화면 조회 로그 전송
    fun logScreenView() {
        val storageManager = StorageManager.getOrCreate()
        // The member record is read as a JSON string; a missing record, a value of another type or
        // a failed parse all give an empty user id.
        val memberInfoJson = storageManager.readData("Dataname_AppStorage_sec", "user.memberInfo", null) as? String

        var userId = ""
        memberInfoJson?.let { json ->
            val memberInfo = try { Gson().fromJson<MemberInfo>(json, MemberInfoType().type) } catch (_: Exception) { null }
            userId = memberInfo?.userID ?: ""
        }

        // 추가 사용자 속성 구성 후 로그 기록
        val bundle = Bundle().apply {
            putString("user_eid", userId)
            putString("ScreenName", "통합바코드")
            putString("ScreenClass", "BarcodeActivity")
        }
        // Sends a "screen_view" event with the user id and fixed screen name and class. onCreate
        // calls this before any view is looked up.
        val trackerManager = TrackerManager(this)
        trackerManager.logFirebaseEvent("screen_view", bundle)
    }

    class MemberInfoType : TypeToken<MemberInfo>()
}
