/*
 * Shows a bottom-sheet payment barcode screen with three tabs: a plain discount barcode,
 * card/quick pay and lpay. Settings from the view model reach the settings observer, which sets
 * mBarcodeSetting and the cash-receipt choice and then calls requestBarcode. requestBarcode turns
 * the host BarcodeActivity's coupon, voucher, subscription, point and one-time pay codes into a
 * CheckValue list for createBarcode. The barcode observer stores the response, refreshes the views
 * and draws the code. When a pay code is held, it also starts a two-minute timer that clears the
 * codes when it ends. State is shared with BarcodeActivity and with StorageManager keys, so
 * onCreateView must set barcodeActivity and binding before any other method runs.
 */
package kr.co.garletia.present.barcode

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import app.res.ColorRes
import app.res.DrawableRes
import res.StringRes


import com.braze.Braze
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.journeyapps.barcodescanner.BarcodeEncoder

import storage.DeviceIdProvider

import storage.StorageManager

import app.analytics.TrackerManager

import java.net.URLEncoder
import java.text.DecimalFormat

import kotlin.random.Random
import kotlin.random.nextUInt

import kr.co.garletia.domain.utils.Utility
import kr.co.garletia.present.dialogs.CustomConfirmDialog
import kr.co.garletia.repository.K7Application

import app.brivatia.CommonUtils
import app.brivatia.Logger

import login.LoginManager

import org.json.JSONArray
import org.json.JSONException

import app.auth.Settings
import app.auth.CardPageItem
import app.auth.CardInfo
import app.auth.AvailablePointData
import app.auth.BarcodeData
import app.auth.PaymentRequest
import app.auth.DiscountStatusReq
import app.auth.CheckValue
import app.auth.MemberInfo

import app.ui.binding.BarcodeBinding

/**
 * packageName	: kr.co.garletia.present
 * fileName		: BarcodeFragment
 * 바코드 화면 fragment
 */
class BarcodeFragment : BottomSheetDialogFragment() {

    /**
     * Read through barcodeActivity on each access, so this throws if used before onCreateView sets
     * that lateinit field. Written by saveLpointUser from the lpoint observer.
     */
    private val payData: AvailablePointData? get() = barcodeActivity.payData
    /**
     * Holds the last successful barcode response, written by saveBarcodeData; updateBarcodeInfo
     * and the qrViewVisible rule read it back.
     */
    private val barcodeData: BarcodeData? get() = barcodeActivity.payInfo

    /**
     * Nulls the three one-time pay codes. The tab and certify handlers set them to "" instead, and
     * every check uses isNullOrEmpty, so both forms count as no code held.
     */
    fun clearBarcodeIds() {
        barcodeActivity.quickCardNo = null
        barcodeActivity.lpayCardNo = null
        barcodeActivity.paycoOtc = null
    }

    /**
     * Does nothing unless isFinish is true or no pay code is held. This lets requestBarcode call
     * it with no argument without stopping the timer for a code that is still valid.
     */
    fun finishCountDown(isFinish: Boolean = false) {
        // hasAnyCode is read here, so a timer stays alive while a quick-pay, lpay or card pay code
        // is still set and no explicit finish is asked for.
        Logger.instance.debug(TAG, "finishCountDown() - isFinish : $isFinish / isQuickPayEnabled : $hasAnyCode ")
        if (isFinish || hasAnyCode.not()) {
            // Hiding the countdown and showing the dim overlay puts the certify area back in
            // front, so the user must certify again.
            binding.tvCountDown.visibility = View.GONE
            binding.btnChangeCertify.visibility = View.GONE
            binding.bgBarcodeDim.visibility = View.VISIBLE
            // Cancelling and nulling the timer makes isCountingDown false, and no further onTick
            // writes to the binding.
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }

    fun openReceiptNumberPage() {
        (requireActivity() as? BarcodeActivity)?.hasData = true
        // Passing true finishes the activity once the login-checked page is requested. hasData set
        // above makes onResume reload the barcode if the screen is shown again.
        openWebPageWithLoginCheck("/my/receipt-number", true)
    }

    fun openDiscountPage() {
        // Opens the discount selection web page, seeded with the subscription codes now applied.
        val url = "${Utility.getServerUrl()}/barcode/select-discount"

        // itemType tells the host activity which kind of selection the web page returns.
        barcodeActivity.itemType = BarcodeItemType.SUBSCRIPTION

        val checkValues: MutableList<CheckValue> = ArrayList()
        // Each subscription code becomes one CheckValue with chkKey "4", the same key
        // requestBarcode uses for subscriptions. For example, two codes give a two-entry JSON
        // array.
        barcodeActivity.subscriptionList.map { checkValues.add(CheckValue(chkKey = "4", chkVal = it, chkRank = null)) }

        val json = Gson().toJson(checkValues)

        openWebPage(url = url, strValue = json)
    }

    fun updateBarcodeInfo() {
        // The barcode number is persisted only when it changes, but it is redrawn on every call.
        // The qrcode and barcode_seq values overwrite their fields only when present, so a
        // response without them keeps the earlier values.
        barcodeData?.data?.resultMap?.barcode_num?.let { number ->
            if (number != barcodeNumber) {
                barcodeNumber = number
                StorageManager.getOrCreate()
                    .writeData("Dataname_WebStorage_sec",
                        "barcode_number",
                        barcodeNumber)
            }
            showBarcode(barcodeNumber)
        }
        barcodeData?.let { barcodeData ->
            barcodeData.data?.resultMap?.qrcode?.let {
                barcodeInfo = it
            }
        }
        barcodeData?.let { barcodeData ->
            barcodeData.data?.setting?.barcode_seq?.let {
                barcodeSettingInfo = it
            }
        }
        // Called last so the point, voucher, coupon and subscription labels reflect the host
        // activity's current lists.
        updateBarcodeViews()
    }

    fun openWebPage(url: String, strValue: String) {
        Logger.instance.debug(TAG, "BARCODE > startPages() - url : $url")
        // If the host is not a BarcodeActivity the cast yields null and no page is opened.
        val barcodeActivity: BarcodeActivity? = requireActivity() as? BarcodeActivity
        barcodeActivity?.navigateToWebUrl(url, strValue)
    }

    fun openWebPageWithLoginCheck(url: String, finish: Boolean) {
        Logger.instance.debug(TAG, "BARCODE > startPagesWithLoginChk() - url : $url / finish : $finish ")
        // The login check runs through the main fragment's web view handler. If that handler is
        // null nothing is sent, but the activity is still finished when finish is true.
        val handler = K7Application.getInstance().mainFragment.webView.requestToWebHandler
        handler?.dockbarLoginChk(url)
        if (finish)
            requireActivity().finish()
    }

    fun startCountDown() {
        Logger.instance.debug(TAG, "startCountDown() ")
        // The timer only runs while at least one pay code is held, the same test as hasAnyCode.
        if (barcodeActivity.quickCardNo.isNullOrEmpty() && barcodeActivity.lpayCardNo.isNullOrEmpty() && barcodeActivity.paycoOtc.isNullOrEmpty())
            return
        // Any running timer is cancelled first so that only one countdown ever ticks.
        if (isCountingDown) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
        binding.tvCountDown.visibility = View.VISIBLE
        // INVISIBLE keeps the button's layout space. Only the lpay tab shows it, so the user can
        // request a fresh lpay code there.
        binding.btnChangeCertify.visibility = View.INVISIBLE

        if (barcodeTab == A_2_TAB_LPAY) {
            binding.btnChangeCertify.visibility = View.VISIBLE
        }

        // 2분 타이머
        countDownTimer = BarcodeCountDownTimer(120000, 1000)
        // 120000 ms with a 1000 ms interval gives about 120 onTick calls before onFinish clears
        // the codes.
        countDownTimer?.start()
    }

    fun updateTabUi() {
        // The stored tab falls back to the barcode tab (0). It is copied into barcodeTab because
        // requestBarcode, startCountDown and onCertifyClick branch on that field.
        val barcodeTab = StorageManager.getOrCreate()
            .readData("Dataname_WebStorage_sec", "barcode_tab", A_0_TAB_BARCODE)
        this.barcodeTab = barcodeTab
        // Only the barcode tab drops the dim unconditionally and hides the card pager. The two pay
        // tabs keep the dim until certification is in progress or a pay code arrives.
        if (barcodeTab == A_0_TAB_BARCODE) {
            binding.bgBarcodeDim.visibility = View.GONE
            binding.layoutCardview.visibility = View.GONE
            binding.btnBarcode.setTextColor(resources.getColor(ColorRes.color_0EB26E, null))
            binding.ivBarcodeLine.visibility = View.VISIBLE
            binding.btnPay.setTextColor(resources.getColor(ColorRes.color_748195, null))
            binding.ivPayLine.visibility = View.INVISIBLE
            binding.btnLpay.setTextColor(resources.getColor(ColorRes.color_748195, null))
            binding.ivLpayLine.visibility = View.INVISIBLE

        } else if (barcodeTab == A_1_TAB_PAY) {
            // isCertifying is true after a certify tap on the card tab, so the dim stays off while
            // the user is away in a pay flow.
            if (isCertifying)
                binding.bgBarcodeDim.visibility = View.GONE
            else
                binding.bgBarcodeDim.visibility = View.VISIBLE
            binding.layoutCardview.visibility = View.VISIBLE
            binding.btnBarcode.setTextColor(resources.getColor(ColorRes.color_748195, null))
            binding.ivBarcodeLine.visibility = View.INVISIBLE
            binding.btnPay.setTextColor(resources.getColor(ColorRes.color_0EB26E, null))
            binding.ivPayLine.visibility = View.VISIBLE
            binding.btnLpay.setTextColor(resources.getColor(ColorRes.color_748195, null))
            binding.ivLpayLine.visibility = View.INVISIBLE

        } else if (barcodeTab == A_2_TAB_LPAY) {
            if (isCertifying)
                binding.bgBarcodeDim.visibility = View.GONE
            else
                binding.bgBarcodeDim.visibility = View.VISIBLE
            // The lpay tab has no card pager; only the card tab shows layoutCardview.
            binding.layoutCardview.visibility = View.GONE
            binding.btnBarcode.setTextColor(resources.getColor(ColorRes.color_748195, null))
            binding.ivBarcodeLine.visibility = View.INVISIBLE
            binding.btnPay.setTextColor(resources.getColor(ColorRes.color_748195, null))
            binding.ivPayLine.visibility = View.INVISIBLE
            binding.btnLpay.setTextColor(resources.getColor(ColorRes.color_0EB26E, null))
            binding.ivLpayLine.visibility = View.VISIBLE
        }

        // 선택된 탭의 바코드 조회 이벤트 전송
        callTrack(barcodeTab)

    }

    fun updateBarcodeViews() {
        // Only the first lpoint item is shown. For example "1500" is formatted by decimalFormat as
        // "1,500P 사용 >". With no item the label is just the arrow.
        if (!barcodeActivity.lpointItems.isNullOrEmpty()) {
            val point = barcodeActivity.lpointItems[0]
            binding.tvLpointUsePoint.text = "${decimalFormat.format(point.toInt())}P 사용 >"
        } else {
            binding.tvLpointUsePoint.text = ">"
        }

        if (barcodeActivity.voucherTotalAmount.isNullOrEmpty()) {
            binding.tvAmount.text = ""
            binding.tvAmount.visibility = View.GONE
        } else {
            // A total such as "12000" shows "12,000원 사용 가능". A total of exactly "0" is then hidden
            // again, the same as an empty total.
            binding.tvAmount.text = "${decimalFormat.format(barcodeActivity.voucherTotalAmount?.toInt())}원 사용 가능"
            binding.tvAmount.visibility = View.VISIBLE
            if ("0" == barcodeActivity.voucherTotalAmount) {
                binding.tvAmount.text = ""
                binding.tvAmount.visibility = View.GONE
            }
        }

        // The arrows only signal that a coupon or subscription is selected; they do not change
        // what is sent.
        if (barcodeActivity.couponCode.isNullOrEmpty())
            binding.ivCouponArrow.visibility = View.INVISIBLE
        else
            binding.ivCouponArrow.visibility = View.VISIBLE

        if (!barcodeActivity.subscriptionList.isNullOrEmpty()) {
            binding.ivSubArrow.visibility = View.VISIBLE
        } else {
            binding.ivSubArrow.visibility = View.INVISIBLE
        }
    }

    private fun saveLpointUser(lpointUser: AvailablePointData) {
        // Stored on the host activity rather than in the fragment, so payData reads it back from
        // there.
        barcodeActivity.payData = lpointUser
    }

    private fun saveBarcodeData(barcodeData: BarcodeData) {
        // Stored on the host activity so the barcodeData getter and updateBarcodeInfo see the
        // latest successful response.
        barcodeActivity.payInfo = barcodeData
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * 바코드 표시 중에는 화면 밝기를 최대로 올린다
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The current brightness is saved before forcing full brightness, so onDestroyView can put
        // it back.
        this.originalBrightness = requireActivity().window.attributes.screenBrightness
        // Assigning the modified attributes back to the window is what applies the new brightness.
        requireActivity().window.attributes = requireActivity().window.attributes.apply { screenBrightness = 1.0f }
        if (K7Application.getInstance().hasMainActivity()) {
            K7Application.getInstance().mainActivity.setBarcodeShowing(true)
        }
        binding = BarcodeBinding.inflate(inflater, container, false)
        K7Application.getInstance().currentFragment = this
        // The host must be a BarcodeActivity; this cast throws otherwise, and almost every method
        // depends on this field.
        barcodeActivity = activity as BarcodeActivity
        binding.btnClose.setOnClickListener {
            barcodeActivity.finish()
        }
        // Clearing itemType stops a selection type left from an earlier visit from being applied.
        barcodeActivity.itemType = null
        // Listeners and the tab UI need binding, so they follow the inflate. The observers are
        // attached last and drive the barcode requests.
        bindClickListeners()
        updateTabUi()
        observeViewModel()
        return binding.root
    }

    override fun onDestroyView() {
        Logger.instance.debug(TAG, "onDestroyView() ")
        super.onDestroyView()
        // Stopping the timer here keeps onTick from writing to a destroyed view. Restoring the
        // saved brightness undoes the change made in onCreateView.
        finishCountDown(true)
        requireActivity().window.attributes = requireActivity().window.attributes.apply { screenBrightness = originalBrightness }
    }

    override fun onResume() {
        super.onResume()
        K7Application.getInstance().currentFragment = this
        // K7Application's current fragment is reset on every resume, before the host check.
        val currentActivity = (requireActivity() as? BarcodeActivity) ?: return
        // hasData is set before leaving for a web page or a pay app. On return the barcode,
        // discount status and, if not loaded yet, the card list are reloaded once. Then the flag
        // is cleared so a later resume does not repeat this.
        if (currentActivity.hasData) {

            currentActivity.hasData = false

            // refreshOnResume is never changed from true here, so the settings are reloaded. Their
            // observer then calls requestBarcode.
            if (refreshOnResume) {
                viewModel.loadBarcodeSetting()
            } else {
                requestBarcode()
            }

            // The stored list is a bracketed text form. For example "[A1, B2]" loses its brackets
            // and spaces and splits into ["A1", "B2"]. A stored "[]" becomes a list holding one
            // empty string.
            val suv = StorageManager.getOrCreate()
                .readData("Dataname_WebStorage_sec", "subscriptionList", "") as String
            var discountStatusReq = DiscountStatusReq(null)
            if (suv.isNotEmpty()) {
                val dataStr1 = suv.substring(1, suv.length - 1)
                val inputStringArray = dataStr1.replace(" ", "").split(",")

                val selectedCodeList = arrayListOf<String>()
                selectedCodeList.addAll(inputStringArray)

                discountStatusReq = DiscountStatusReq(selectedCodeList)
            }
            // Without a stored list, the request is sent with a null list.
            viewModel.loadDiscountStatus(discountStatusReq)

            // The card list is requested until the card observer has received one; after that it
            // is not fetched again.
            if (!cardListLoaded) {
                viewModel.cardRegistManagement("barcode")
            }
        } else
            isCertifying = false
    }

    private fun bindClickListeners() {
        with(binding) {
            // The switch starts from the stored QR visibility. onQrViewToggle then flips
            // qrViewVisible itself instead of reading the switch.
            cSwitch.isChecked = qrViewVisible
            cSwitch.setOnClickListener { onQrViewToggle(it) }
            swReceipt.setOnClickListener { onCashReceiptToggle(it) }
            btnInfo.setOnClickListener { onExpandClick(it) }
            btnBarcode.setOnClickListener { onBarcodeTabClick(it) }
            btnPay.setOnClickListener { onCardTabClick(it) }
            btnLpay.setOnClickListener { onLpayTabClick(it) }
            btnCertify.setOnClickListener { onCertifyClick(it) }
            btnChangeCertify.setOnClickListener { onRefreshLpayClick(it) }
            layoutBtnLpoint.setOnClickListener { onLpointUseClick(it) }
            layoutBtnReciept.setOnClickListener { onReceiptNumberClick(it) }
            layoutBtnAddAmount.setOnClickListener { onVoucherClick(it) }
            layoutBtnSaleCoupon.setOnClickListener { onStoreCouponClick(it) }
            layoutBtnSubscription.setOnClickListener { onDiscountClick(it) }
            layoutBtnMobilereceipt.setOnClickListener { onMobileReceiptClick(it) }
        }
    }

    private fun observeViewModel() {
        // A null value is ignored. A value whose data is null keeps the earlier mBarcodeSetting.
        viewModel.barcodeSettingLiveData.observe(viewLifecycleOwner) { t ->
            if (t != null) {
                t.data?.let { mBarcodeSetting = it }
                // A cash-receipt type must be registered before the receipt can be used. A stored
                // "" means no choice was ever saved, so it defaults to on; otherwise only "Y"
                // turns it on.
                if (!mBarcodeSetting.cashReceiptIssueTypeCd.isNullOrEmpty()) {
                    if ("" == StorageManager.getOrCreate()
                            .readData("Dataname_WebStorage_sec", "use_cash_receipt", "")
                    ) {
                        useCashReceipt = true
                    } else {
                        useCashReceipt = ("Y" == StorageManager.getOrCreate()
                            .readData("Dataname_WebStorage_sec", "use_cash_receipt", "")
                        )
                    }
                } else {
                    // 현금영수증 등록정보 없을 때 FALSE
                    useCashReceipt = false
                }

                // The resolved choice is written back as "Y" or "N", so after the first run the
                // stored value is never "" again.
                if (useCashReceipt) {
                    StorageManager.getOrCreate()
                        .writeData("Dataname_WebStorage_sec", "use_cash_receipt", "Y")
                } else {
                    StorageManager.getOrCreate()
                        .writeData("Dataname_WebStorage_sec", "use_cash_receipt", "N")
                }
                binding.swReceipt.isChecked = useCashReceipt

                // This is the first point where mBarcodeSetting is set, so the isInitialized guard
                // in requestBarcode passes from here on.
                requestBarcode()
            }
        }

        viewModel.barcodeLiveData.observe(viewLifecycleOwner) { t ->
            (requireActivity() as? BarcodeActivity)?.hideLoading()
            if (t != null) {
                // Only a resultCode of "0000" is handled as success. Any other code shows the
                // server message, or a generic one, and closes the activity when confirmed.
                if ("0000" == t.data?.resultMap?.resultCode) {

                    // 바코드 조회 후 데이터 저장
                    saveBarcodeData(t)

                    t.data?.setting?.let {
                        // The setting in the response replaces mBarcodeSetting, so the
                        // cash-receipt and card-number values used by the next request come from
                        // it.
                        mBarcodeSetting = it
                    }

                    updateBarcodeViews()

                    // For subscribers the server's displayYn decides QR visibility; for everyone
                    // else it is always on. The result is persisted for the next start.
                    qrViewVisible =
                        if (isSubscriber)
                            "Y" == barcodeData?.data?.setting?.displayYn
                        else
                            true

                    StorageManager.getOrCreate()
                        .writeData("Dataname_WebStorage_sec",
                            "qrview-visable-yn",
                            if (qrViewVisible) "Y" else "N")

                    Utility.refreshUserCoupon()

                    // The cash-receipt choice is resolved again with the newer settings, using the
                    // same rule as the settings observer.
                    if (!mBarcodeSetting.cashReceiptIssueTypeCd.isNullOrEmpty()) {
                        if ("" == StorageManager.getOrCreate()
                                .readData("Dataname_WebStorage_sec", "use_cash_receipt", "")
                        ) {
                            useCashReceipt = true
                        } else {
                            useCashReceipt = ("Y" == StorageManager.getOrCreate()
                                .readData("Dataname_WebStorage_sec", "use_cash_receipt", "")
                            )
                        }
                    } else {
                        // 현금영수증 등록정보 없을 때 FALSE
                        useCashReceipt = false
                    }
                    if (useCashReceipt) {
                        StorageManager.getOrCreate()
                            .writeData("Dataname_WebStorage_sec",
                                "use_cash_receipt", "Y")
                    } else {
                        StorageManager.getOrCreate()
                            .writeData("Dataname_WebStorage_sec",
                                "use_cash_receipt", "N")
                    }

                    // The label shows only the last four characters. For example, type "01" with
                    // number "01012345678" shows "개인 5678", and type "02" uses the business number
                    // instead. Any other type keeps "미등록".
                    var barcodeDViewText = "미등록"
                    if (t.data?.setting?.cashReceiptIssueTypeCd == "01") {
                        barcodeDViewText = "개인 ${
                            t.data?.setting?.cashReceiptPNum
                                ?.substring(t.data?.setting?.cashReceiptPNum!!.length - 4,
                                    t.data?.setting?.cashReceiptPNum!!.length)
                        }"
                    } else if (t.data?.setting?.cashReceiptIssueTypeCd == "02") {
                        barcodeDViewText = "사업자 ${
                            t.data?.setting?.cashReceiptBizNo
                                ?.substring(t.data?.setting?.cashReceiptBizNo!!.length - 4,
                                    t.data?.setting?.cashReceiptBizNo!!.length)
                        }"
                    }

                    binding.tvCashRecieptNum.text = barcodeDViewText

                    // On the pay tabs the dim is lifted only when the server's chkList holds a key
                    // "9", "6" or "B" entry, the keys requestBarcode uses for the lpay, quick and
                    // card pay codes.
                    if (barcodeTab == A_0_TAB_BARCODE) {
                        binding.bgBarcodeDim.visibility = View.GONE
                    } else {
                        for (i in 0 until t.data?.resultMap?.chkList!!.size) {
                            if (!"9".equals(t.data?.resultMap?.chkList?.get(i)?.chkKey))
                                if (!"6".equals(t.data?.resultMap?.chkList?.get(i)?.chkKey))
                                    if (!"B".equals(t.data?.resultMap?.chkList?.get(i)?.chkKey)) continue
                            binding.bgBarcodeDim.visibility = View.GONE
                        }
                    }

                    // The two-minute countdown starts only when a one-time pay code was part of
                    // this request.
                    if (hasAnyCode) {
                        startCountDown()
                    }

                    // Draws the returned barcode number last, after the settings and labels are
                    // updated.
                    updateBarcodeInfo()
                } else {
                    var msg = t.data?.resultMap?.resultMessage

                    if (msg.isNullOrEmpty()) {
                        msg = "오류가 발생했습니다. 잠시 후 다시 시도해주세요."
                    }

                    CustomConfirmDialog.showMsg(context,
                        msg, "확인",
                        { _, _ ->
                            requireActivity().finish()
                        }, null) { _, _ -> }
                }
            }
        }


        viewModel.lpointCheckLiveData.observe(viewLifecycleOwner) { t ->
            if (t != null) {
                Logger.instance.debug(TAG, "lpointUserCheckData => $t")
                // A response without data changes nothing.
                val lpointUser = t.data
                if (lpointUser != null) {
                    saveLpointUser(lpointUser)

                    // For example an availablePoint of "23456" shows as "23,456"; the raw value is
                    // also kept in app storage.
                    binding.tvLpoint.text = decimalFormat.format(lpointUser.availablePoint?.toInt())
                    StorageManager.getOrCreate()
                        .writeData("Dataname_AppStorage_sec", "available_lpoint",
                            t.data?.availablePoint)

                    Utility.refreshUserCoupon()
                }
            }
        }

        viewModel.discountStatusLiveData.observe(viewLifecycleOwner) { t ->
            if (t != null) {
                // An empty response leaves the previous subscription list untouched. Otherwise the
                // list is rebuilt from the coupon numbers marked available "Y" only.
                if (t.data.size > 0) {
                    barcodeActivity.subscriptionList.clear()
                    for (i in t.data.indices) {
                        if ("Y" == t.data[i].isAvailable) {
                            barcodeActivity.subscriptionList.add(t.data[i].mcashCouponNumber)
                        }
                    }
                }
            }
        }

        viewModel.cardRegistLiveData.observe(viewLifecycleOwner) { t ->
            if (t == null) {
                // A null list does not set cardListLoaded, so onResume will request the cards
                // again.
                return@observe
            } else {
                cardListLoaded = true
            }
            var lastCardStatus: String? = null
            if (t.data.cardList != null) {
                lastCardStatus =
                    t.data.cardList?.lastOrNull()?.cardAttributeValue
            }
            // A "카드등록" entry is appended unless it is already last, so the add-card page stays at
            // the end and is not added twice when the same list is delivered again.
            if ("카드등록" != lastCardStatus) {
                t.data.cardList?.add(CardInfo(cardAttributeValue = "카드등록"))
            }

            t.data.cardList?.let {
                cardAdapter = BarcodeAdapter(requireContext(), it as ArrayList<Any>)
            } ?: return@observe

            // A new adapter is built on every delivery because the card data can change.
            binding.viewPager.adapter = cardAdapter
            // Up to three pages on each side stay laid out, so the neighbouring scaled cards
            // remain visible.
            binding.viewPager.offscreenPageLimit = 3

            // The first child of a ViewPager2 is its internal RecyclerView, where the overscroll
            // effect is turned off.
            binding.viewPager.getChildAt(0).overScrollMode =
                View.OVER_SCROLL_NEVER

            var indicatorItems = arrayListOf<CardPageItem>()

            // There is one indicator per card page including the add-card page, and the first
            // starts selected to match the pager's initial page.
            for (index in 0 until t.data.cardList!!.size) {
                if (index == 0) {
                    indicatorItems.add(CardPageItem(true))
                } else {
                    indicatorItems.add(CardPageItem(false))
                }
            }

            val indicatorAdapter =
                CardIndicatorAdapter(indicatorItems as ArrayList<Any>, requireContext())

            binding.recyclerIndicator.adapter = indicatorAdapter
            // r is 1 for the centred page and 0 one page away. So the centred card is scaled to
            // 0.95 in height, a neighbour at position 1 to 0.90, and elevation follows the same
            // formula.
            binding.viewPager.setPageTransformer { page, position ->
                val r = 1 - Math.abs(position)
                page.scaleY = r * 0.05f + 0.90f
                page.elevation = r * 0.05f + 0.90f
            }
            binding.viewPager.registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)

                    // Exactly the selected index is marked, and every other indicator is cleared.
                    indicatorItems.mapIndexed { index, _ ->
                        if (index == position) indicatorItems[position].isSelected =
                            true
                        else
                            indicatorItems[index].isSelected = false
                    }
                    indicatorAdapter.notifyDataSetChanged()

                    // The selected page's cardAttributeValue becomes paymentType, which onCertifyClick
                    // uses to choose the payment flow.
                    paymentType = t.data.cardList?.get(position)?.cardAttributeValue.orEmpty()
                }
            })
        }

        viewModel.errorLiveData.observe(viewLifecycleOwner) { t ->
            if (t == true) {
                // Posting null clears the flag, so the error dialog is not shown again when the
                // LiveData hands its last value to a new observer.
                viewModel.errorLiveData.postValue(null)
                (requireActivity() as? BarcodeActivity)?.hideLoading()
                CustomConfirmDialog.showError(context,
                    "오류",
                    "오류가 발생했습니다. 잠시 후 다시 시도해주세요.\n[errorBarcode]",
                    "닫기",
                    { _, _ -> requireActivity().finish() }, null) { _, _ ->
                }
            }
        }
    }

    fun onBarcodeTabClick(view: View?) {
        // Stopping the timer first hides any countdown for a code that no longer applies once the
        // plain barcode tab is active.
        finishCountDown(true);

        StorageManager.getOrCreate()
            .writeData("Dataname_WebStorage_sec", "barcode_tab", A_0_TAB_BARCODE)

        updateTabUi()

        // The pay codes are blanked before the request, so the new barcode carries only the
        // coupon, voucher, subscription, receipt and point entries.
        barcodeActivity.quickCardNo = ""
        barcodeActivity.lpayCardNo = ""
        barcodeActivity.paycoOtc = ""

        requestBarcode()
    }

    /**
     * Switching to the card tab resets certifying, so the dim covers the area until the user
     * certifies. No barcode is requested here.
     */
    fun onCardTabClick(view: View?) {
        finishCountDown(true);

        StorageManager.getOrCreate()
            .writeData("Dataname_WebStorage_sec", "barcode_tab", A_1_TAB_PAY)

        isCertifying = false

        updateTabUi()
    }

    /**
     * The lpay tab works like the card tab: it stores the tab, drops certifying, stops the timer
     * and redraws. Certification starts only from a button.
     */
    fun onLpayTabClick(view: View?) {
        StorageManager.getOrCreate()
            .writeData("Dataname_WebStorage_sec", "barcode_tab", A_2_TAB_LPAY)
        isCertifying = false

        finishCountDown(true);
        updateTabUi()
    }

    /**
     * The stored barcode_data_set is cleared first, so requestBarcode will not reuse an old chkPw,
     * and all pay codes are blanked before a new one is obtained.
     */
    fun onCertifyClick(view: View?) {
        finishCountDown(true)
        StorageManager.getOrCreate()
            .writeData("Dataname_WebStorage_sec", "barcode_data_set", null)
        barcodeActivity.quickCardNo = ""
        barcodeActivity.lpayCardNo = ""
        barcodeActivity.paycoOtc = ""
        // On the card tab the selected page's type chooses the flow: payco opens its app, the
        // add-card entry asks the user to pick a card, the naver type launches nothing here, and
        // any other type opens the easy-payment page. Certifying is set in every case. On the
        // barcode tab only the clearing happens.
        if (barcodeTab == A_1_TAB_PAY) {
            if (PAYMENT_TYPE_NAVER != paymentType) {
                if (PAYMENT_TYPE_PAYCO == paymentType) {
                    openPaycoPayment()
                } else if (PAYMENT_TYPE_CARD == paymentType) {
                    CustomConfirmDialog.showMsg(context,
                        "카드를 선택해 주세요.",
                        "닫기", { _, _ ->
                        }, null) { _, _ -> }
                } else {
                    openEasyPayment()
                }
            }
            isCertifying = true
        } else if (barcodeTab == A_2_TAB_LPAY) {
            startLpayCertify()
        }
    }

    /**
     * Unlike onCertifyClick, the running timer is not stopped here. It goes on until
     * startCountDown replaces it after a new code arrives, or until it ends.
     */
    fun onRefreshLpayClick(view: View?) {
        StorageManager.getOrCreate()
            .writeData("Dataname_WebStorage_sec", "barcode_data_set", null)
        barcodeActivity.quickCardNo = ""
        barcodeActivity.lpayCardNo = ""
        barcodeActivity.paycoOtc = ""
        startLpayCertify()
    }

    /**
     * Sends a barcode-view event for the given tab to both analytics libraries. Any exception from
     * sending is logged and dropped, so tracking never interrupts the screen.
     */
    fun callTrack(tab: Any?) {
        val memberJson = StorageManager.getOrCreate()
            .readData("Dataname_AppStorage_sec", "user.memberInfo", null) as? String
        // Stored member JSON that fails to parse or has no userCode gives an empty user code, the
        // same as having no member info.
        val userCode = if (memberJson != null) {
            var memberInfo: MemberInfo? = null
            try {
                memberInfo = Gson().fromJson(memberJson, object : TypeToken<MemberInfo>() {}.type)
            } catch (e: Exception) {
            }
            memberInfo?.userCode ?: ""
        } else {
            ""
        }
        Logger.instance.debug(TAG, "callTrack() - userCode: $userCode")
        val array = JSONArray()
        array.put("af_barcode_view")
        array.put(userCode)
        // Tab 0 maps to "discount", 1 to "easy" and 2 to "lpay". Any other value sends only the
        // event name and user code.
        when (tab) {
            0 -> array.put("discount")
            1 -> array.put("easy")
            2 -> array.put("lpay")
        }
        try {
            Logger.instance.debug(TAG, "callTrack() sendEvent - newargArray: $array")
            TrackerManager(requireContext()).sendAppsFlyerEvent(array)
            Braze.getInstance(requireContext()).logCustomEvent("view_barcode")
        } catch (e: Exception) {
            Logger.instance.debug(TAG, "callTrack() sendEvent - e: $e")
        }
    }

    fun requestBarcode() {
        Logger.instance.debug(TAG, "requestBarcode() ")
        // Nothing is requested until settings are loaded, because the user code and cash-receipt
        // data come from mBarcodeSetting.
        if (!::mBarcodeSetting.isInitialized) return
        barcodeActivity.showLoading()
        // Called with no argument, so a timer for a still-held pay code is left running while the
        // new barcode is fetched.
        finishCountDown()

        // Each selected item becomes one CheckValue with its own chkKey. For example, a coupon
        // "C1" plus one subscription "S1" gives [key "1" C1, key "4" S1]. Voucher entries keep
        // their chkRank.
        val checkValues = ArrayList<CheckValue>()
        barcodeActivity.couponCode?.takeIf { it.isNotEmpty() }?.let {
            checkValues.add(CheckValue(chkKey = "1", chkVal = it, chkRank = null))
        }
        for (voucher in barcodeActivity.cashItems) {
            checkValues.add(CheckValue(chkKey = "3", chkVal = voucher.chkVal, chkRank = voucher.chkRank))
        }
        for (code in barcodeActivity.subscriptionList) {
            checkValues.add(CheckValue(chkKey = "4", chkVal = code, chkRank = null))
        }

        // mBarcodeSetting is lateinit. The request returns early above until it is set.
        val cashReceiptNumber = if (::mBarcodeSetting.isInitialized && mBarcodeSetting.cashReceiptIssueTypeCd != null) {
            // Type "01" sends the personal number and "02" the business number. Any other type
            // sends nothing for the receipt.
            if ("01" == mBarcodeSetting.cashReceiptIssueTypeCd) {
                mBarcodeSetting.cashReceiptPNum
            } else if ("02" == mBarcodeSetting.cashReceiptIssueTypeCd) {
                mBarcodeSetting.cashReceiptBizNo
            } else {
                ""
            }
        } else {
            ""
        }
        // The receipt entry (key "5") is added only when a number exists and the user has the
        // receipt switch on.
        cashReceiptNumber?.takeIf { it.isNotEmpty() && useCashReceipt }?.let {
            checkValues.add(CheckValue(chkKey = "5", chkVal = it, chkRank = null))
        }

        // The app card number (key "8") is sent only when points are being used.
        if (barcodeActivity.lpointItems.size > 0) {
            mBarcodeSetting.k7AppCardNo?.takeIf { it.isNotEmpty() }?.let {
                checkValues.add(CheckValue(chkKey = "8", chkVal = it, chkRank = null))
            }
        }
        // Keys "6", "9" and "B" carry the quick, lpay and card one-time codes. The barcode
        // observer looks for these keys when it decides whether to lift the dim.
        barcodeActivity.quickCardNo?.takeIf { it.isNotEmpty() }?.let {
            checkValues.add(CheckValue(chkKey = "6", chkVal = it, chkRank = null))
        }
        barcodeActivity.lpayCardNo?.takeIf { it.isNotEmpty() }?.let {
            checkValues.add(CheckValue(chkKey = "9", chkVal = it, chkRank = null))
        }
        barcodeActivity.paycoOtc?.takeIf { it.isNotEmpty() }?.let {
            checkValues.add(CheckValue(chkKey = "B", chkVal = it, chkRank = null))
        }

        Logger.instance.debug(TAG, "createBarcode - $checkValues")
        // With no selections at all, requestEmptyBarcode sends a single blank entry instead of an
        // empty list.
        if (checkValues.isEmpty()) {
            requestEmptyBarcode()
        } else {
            val userKey = mBarcodeSetting.userCode
            val cashReceiptIssueTypeCd = if (mBarcodeSetting.cashReceiptIssueTypeCd.isNullOrEmpty()) "" else mBarcodeSetting.cashReceiptIssueTypeCd
            var checkPw = ""
            val point: String
            // The point value is the first lpoint item, or "0" without points. Only in the points
            // case is chkPw read from the stored data set.
            if (barcodeActivity.lpointItems.size > 0) {
                point = barcodeActivity.lpointItems[0]
                val dataSet = StorageManager.getOrCreate()
                    .readData("Dataname_WebStorage_sec", "barcode_data_set", null) as? JSONArray
                if (dataSet != null) {
                    try {
                        var lastPw = ""
                        // Every entry overwrites lastPw, so the last object's chkPw wins. For
                        // example [{chkPw:"a"},{chkPw:"b"}] gives "b". A missing key gives "", and
                        // a JSON error leaves checkPw at "".
                        for (i in 0 until dataSet.length()) {
                            lastPw = dataSet.getJSONObject(i).optString("chkPw", "")
                        }
                        checkPw = lastPw
                    } catch (e: JSONException) {
                    }
                }
            } else {
                point = "0"
            }
            viewModel.createBarcode(PaymentRequest(userKey, "A", "4.2.7", checkValues, checkPw, cashReceiptIssueTypeCd, point))
        }

        // The point lookup is sent after either kind of barcode request, whenever a user code
        // exists.
        val userKey = mBarcodeSetting.userCode
        if (userKey.isNotEmpty()) {
            viewModel.checkLpointUser(userKey)
        }
    }

    /**
     * Sends one CheckValue with empty key and value and empty password, receipt type and point. It
     * is skipped when settings are missing or the user code is empty.
     */
    fun requestEmptyBarcode() {
        Logger.instance.debug(TAG, "requestEmptyBarcode")
        if (!::mBarcodeSetting.isInitialized) return
        val userKey = mBarcodeSetting.userCode
        if (userKey.isNotEmpty()) {
            val checkValues: MutableList<CheckValue> = ArrayList()
            checkValues.add(CheckValue(chkKey = "", chkVal = "", chkRank = null))
            viewModel.createBarcode(PaymentRequest(userKey, "A", "4.2.7", checkValues, "", "", ""))
        }
    }

    fun showBarcode(codeNum: String?) {
        Logger.instance.debug(TAG, "setBarcode() - codeNum : $codeNum ")
        if (codeNum == null) return
        // The number is encoded as CODE_128 into a 1200×1200 matrix. FIT_XY then stretches the
        // bitmap to the image view's size, and the plain number is shown under it.
        val bitMatrix = MultiFormatWriter().encode(codeNum, BarcodeFormat.CODE_128, 1200, 1200)
        val bitmap: Bitmap = BarcodeEncoder().createBitmap(bitMatrix)
        binding.imgBarcode.setImageBitmap(bitmap)
        binding.imgBarcode.scaleType = ImageView.ScaleType.FIT_XY
        binding.barcodeText.text = codeNum
    }

    /////////////// 버튼 클릭 리스너 ///////////////////

    fun onLpointUseClick(view: View?) {
        // A missing or zero point balance shows a notice instead of opening the point page.
        if ((payData?.availablePoint?.toInt() ?: 0) > 0) {
            barcodeActivity.itemType = BarcodeItemType.USE_LPOINT
            openWebPage(Utility.getServerUrl() + "/barcode/use-lpoint", "")
        } else {
            CustomConfirmDialog.showMsg(context,
                "사용 가능한 포인트가 없습니다.",
                "확인",
                { _, _ ->
                }, null) { _, _ -> }
        }
    }

    fun onReceiptNumberClick(view: View?) {
        openReceiptNumberPage()
    }

    fun onVoucherClick(view: View?) {
        openVoucherPage()
    }

    fun onQrViewToggle(view: View?) {
        Logger.instance.debug(TAG, "switch - ${binding.cSwitch.isChecked}")
        // qrViewVisible is flipped itself, without reading the switch. The new value is sent to
        // the server and persisted under the same key the barcode observer writes.
        qrViewVisible = !qrViewVisible

        viewModel.updateBarcodeAlwaysShow(qrViewVisible)

        StorageManager.getOrCreate()
            .writeData("Dataname_WebStorage_sec", "qrview-visable-yn",
                if (qrViewVisible) "Y" else "N")
        if (qrViewVisible)
            Toast.makeText(context, "선택 처리 되었습니다.", Toast.LENGTH_SHORT).show()
        else
            Toast.makeText(context, "선택 처리 해제 되었습니다.", Toast.LENGTH_SHORT).show()
    }

    fun onStoreCouponClick(view: View?) {
        openStoreCouponPage()
    }

    fun onDiscountClick(view: View?) {
        openDiscountPage()
    }

    fun onMobileReceiptClick(view: View?) {
        openMobileReceiptPage()
    }

    fun onCashReceiptToggle(view: View?) {
        Logger.instance.debug(TAG, "switch - ${binding.swReceipt.isChecked}")
        // Before settings load the tap is undone by resetting the switch to the current choice.
        if (!::mBarcodeSetting.isInitialized) {
            binding.swReceipt.isChecked = useCashReceipt
            return
        }
        // With no cash-receipt type registered, the switch cannot be turned on. Confirming opens
        // the receipt page, which finishes the activity, and cancelling resets the switch.
        if (mBarcodeSetting.cashReceiptIssueTypeCd.isNullOrEmpty()) {
            CustomConfirmDialog.showMsg(context,
                "등록된 현금영수증 정보가 없습니다.\n정보를 등록하시겠습니까?",
                "확인",
                { _, _ ->
                    // 현금영수증 없는 상태 창 이동 필요
                    openReceiptNumberPage()
                }, "취소") { _, _ ->
                // 현금영수증 없으면 스위칭기능 없음
                binding.swReceipt.isChecked = useCashReceipt
            }
        } else {
            // The choice is flipped and persisted, then the barcode is requested again so that the
            // receipt entry (key "5") is added or dropped.
            useCashReceipt = !useCashReceipt
            if (useCashReceipt) {
                StorageManager.getOrCreate()
                    .writeData("Dataname_WebStorage_sec", "use_cash_receipt", "Y")
                Toast.makeText(context, "선택 처리 되었습니다.", Toast.LENGTH_SHORT).show()
            } else {
                StorageManager.getOrCreate()
                    .writeData("Dataname_WebStorage_sec", "use_cash_receipt", "N")
                Toast.makeText(context, "선택 해제 처리 되었습니다.", Toast.LENGTH_SHORT).show()
            }
            requestBarcode()
        }
    }

    /**
     * 현금영수증 관련 영역 펼침/접힘
     */
    fun onExpandClick(view: View?) {
        if (binding.layoutBtnListBg.visibility == View.VISIBLE) {
            binding.layoutBtnListBg.visibility = View.GONE
            binding.ivInfoArrow.background = context?.getDrawable(DrawableRes.ic_arrow_down)
        } else {
            binding.ivInfoArrow.background = context?.getDrawable(DrawableRes.ic_arrow_up)
            binding.layoutBtnListBg.visibility = View.VISIBLE

            // The scroll is posted so it runs after the expanded list has been laid out; otherwise
            // the scroll range would not yet include it.
            binding.scTop.post {
                binding.scTop.fullScroll(View.FOCUS_DOWN)
            }
        }
    }

    /**
     * Set from the selected card page's cardAttributeValue and compared with the PAYMENT_TYPE
     * constants in onCertifyClick. It stays "" until a page is selected.
     */
    var paymentType = ""
    /**
     * Appended as the trId query value of the easy-payment URL.
     */
    var trId = ""
    /**
     * Read once when the fragment is created; a missing stored value counts as visible.
     */
    var qrViewVisible = StorageManager.getOrCreate()
        .readData("Dataname_WebStorage_sec", "qrview-visable-yn", "Y") == "Y"
    /**
     * Typed Any? because it holds whatever the storage returns. It is compared with the Int tab
     * constants, and any other value matches no tab.
     */
    var barcodeTab: Any? = StorageManager.getOrCreate()
        .readData("Dataname_WebStorage_sec", "barcode_tab", A_0_TAB_BARCODE)
    /**
     * True from a card-tab certify tap until the next resume without hasData or a pay-tab click;
     * while true, updateTabUi leaves the dim off.
     */
    var isCertifying = false
    /**
     * Resolved from settings and storage, and decides whether the receipt number is sent with key
     * "5".
     */
    var useCashReceipt = false
    lateinit var barcodeActivity: BarcodeActivity
    /**
     * Created on first use and scoped to this fragment through the factory, so every observer and
     * request share one instance.
     */
    val viewModel: BarcodeFragmentViewModel by lazy {
        ViewModelProvider(this, BarcodeFragmentViewModel.ViewModelFactory()).get(BarcodeFragmentViewModel::class.java)
    }

    private val isCountingDown get() = countDownTimer != null
    /**
     * True when any of the three one-time pay codes is non-empty. This decides whether the
     * countdown starts or is kept.
     */
    private val hasAnyCode
        get() =
            barcodeActivity.quickCardNo.isNullOrEmpty().not() ||
                barcodeActivity.lpayCardNo.isNullOrEmpty().not() ||
                barcodeActivity.paycoOtc.isNullOrEmpty().not()

    lateinit var binding: BarcodeBinding
    private lateinit var cardAdapter: BarcodeAdapter // 카드 정보 때문에 항상 새로 만든다
    /**
     * Set by the settings observer or a successful barcode response. Callers check isInitialized
     * before reading it.
     */
    private lateinit var mBarcodeSetting: Settings

    private var originalBrightness = 0f                 // 바코드 프래그먼트 해제 시 밝기 복원용
    /**
     * Groups thousands with commas, for example 1234567 becomes "1,234,567".
     */
    private val decimalFormat: DecimalFormat = DecimalFormat("#,###")

    /**
     * Set once the card observer gets a non-null list, so onResume stops asking for cards.
     */
    private var cardListLoaded = false
    private var refreshOnResume = true

    /**
     * Null whenever no countdown is running; isCountingDown depends on this.
     */
    private var countDownTimer: BarcodeCountDownTimer? = null

    /**
     * The last drawn number, kept so the storage write in updateBarcodeInfo happens only when it
     * changes.
     */
    private var barcodeNumber: String? = null
    private var barcodeInfo: String? = null
    private var barcodeSettingInfo: String? = null

    fun openMobileReceiptPage() {
        // Opens the receipt page behind the login check and finishes the activity.
        openWebPageWithLoginCheck("/my/mobile-receipt", true)
    }

    fun openStoreCouponPage() {
        val url = "${Utility.getServerUrl()}/barcode/select-store-coupon"

        barcodeActivity.itemType = BarcodeItemType.SALE_COUPON

        val checkValues: MutableList<CheckValue> = ArrayList()
        // The current coupon code, possibly null, is sent to the coupon page as a single key "7"
        // entry.
        checkValues.add(CheckValue(chkKey = "7", chkVal = barcodeActivity.couponCode, chkRank = null))

        val json = Gson().toJson(checkValues)

        openWebPage(url = url, strValue = json)
    }

    fun openVoucherPage() {
        val url = "${Utility.getServerUrl()}/barcode/select-voucher"

        barcodeActivity.itemType = BarcodeItemType.AMOUNT_CASH

        val checkValues: MutableList<CheckValue> = ArrayList()
        // Each chosen voucher is passed with key "3" and its rank, matching what requestBarcode
        // sends.
        barcodeActivity.cashItems.map { checkValues.add(CheckValue(chkKey = "3", chkVal = it.chkVal, chkRank = it.chkRank)) }

        val json = Gson().toJson(checkValues)

        openWebPage(url = url, strValue = json)
    }

    fun openPaycoPayment() {
        // itemType is set before launching, so the host can tell which flow returned. If the pay
        // app cannot be started, the store page for it is opened instead.
        barcodeActivity.itemType = BarcodeItemType.QUICK_PAYCO
        try {
            context?.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("payco://request/otc?from=k7eleven&presentYn=Y")
                )
            )
        } catch (e: Exception) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.nhnent.payapp")
                )
            )
        }
    }

    fun openEasyPayment() {
        // trId is added unencoded to the easy-payment URL.
        val url = Utility.getServerUrl() + "/epay/easy-payment?trId=" + trId

        barcodeActivity.itemType = BarcodeItemType.QUICK_CARD

        openWebPage(url = url, strValue = "")
    }

    /**
     * Asked of LoginManager on each access, so the value tracks login changes.
     */
    private val isSubscriber: Boolean
        get() {
            return LoginManager.isSubscriber()
        }

    fun startLpayCertify() {
        // A new random unsigned number goes into each request URL.
        val random = Random.nextUInt().toString()
        val personKey = LoginManager.getPersonKey()
        // Without a person key no URL is built; an error dialog is shown instead.
        if (personKey.isNullOrEmpty()) {

            CustomConfirmDialog.showError(context,
                "오류",
                "미로그인 상태입니다.",
                "닫기",
                { _, _ ->
                }, null) { _, _ -> }
            return
        }

        // The URL is filled from a string resource with the random value, the encoded person key,
        // the device ID and a URL-encoded return address.
        val url = getString(
            StringRes.barcode_lpay_scheme,
            random,
            CommonUtils.encodeKey(personKey),
            DeviceIdProvider.getDeviceId(requireContext()),
            URLEncoder.encode("k7scheme://cert?", "UTF-8")
        )

        Logger.instance.debug(TAG, "LPay url - $url")

        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            // itemType is set only after the launch succeeds. When the target app is missing, its
            // store page is opened and itemType stays unchanged.
            barcodeActivity.itemType = BarcodeItemType.QUICK_LPAY
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + "com.lottemembers.android")
                )
            )
        }
    }

    /**
     * Two-minute validity timer for a one-time pay code. onFinish hides the countdown, shows the
     * certify area again and clears the quick-pay, lpay and card pay codes.
     */
    inner class BarcodeCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            // Stops the display and then nulls all pay codes, so the next request carries no
            // expired code.
            finishCountDown(true)
            clearBarcodeIds()
        }

        override fun onTick(millisUntilFinished: Long) {
            // Remaining time is shown as minutes and seconds. For example 95000 ms gives 95 s,
            // shown as 1 and 35.
            val seconds = millisUntilFinished / 1000
            binding.tvCountDown.text =
                context?.getString(StringRes.count_down_timer, seconds / 60, seconds % 60)
        }
    }

    companion object {
        private const val TAG = "BarcodeFragment"

        /**
         * These tab values are stored under "barcode_tab" and map to the labels in callTrack.
         */
        private const val A_0_TAB_BARCODE = 0
        private const val A_1_TAB_PAY = 1
        private const val A_2_TAB_LPAY = 2

        private const val PAYMENT_TYPE_NAVER = "naver_pay"
        private const val PAYMENT_TYPE_PAYCO = "payco"
        /**
         * Equals the label appended to the card list, so selecting that add-card page makes a
         * certify tap ask for a card.
         */
        private const val PAYMENT_TYPE_CARD = "카드등록"
    }
}
