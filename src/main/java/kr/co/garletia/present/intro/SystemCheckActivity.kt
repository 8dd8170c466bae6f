/*
 * Shows a system check screen. On creation it logs a screen_view event with the stored member's
 * id, turns the start and end times from the launching intent into a Korean date range, and, if a
 * card number is stored, shows it as a CODE_128 barcode and marks the window secure.
 * trackScreenView runs before the binding is inflated. showBarcode writes to the binding, so it
 * can run only after setContentView.
 */
package kr.co.garletia.present.intro

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.analytics.TrackerManager
import app.auth.MemberInfo
import binding.SystemCheckBinding
import app.brivatia.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.journeyapps.barcodescanner.BarcodeEncoder
import storage.StorageManager

class SystemCheckActivity : AppCompatActivity(){

    /**
     * Assigned in onCreate; any access before that throws UninitializedPropertyAccessException.
     */
    lateinit var binding : SystemCheckBinding
    lateinit var startTime : String
    lateinit var endTime : String

    /**
     * Subclassing TypeToken captures MemberInfo as the target type for Gson.
     */
    class SystemCheckUserInfoToken : TypeToken<MemberInfo>()

    /**
     * If the stored member info is missing, not a String, or not valid JSON, userId is "" and the
     * event is still logged.
     */
    private fun trackScreenView() {
        val sessionData = StorageManager.getOrCreate().readData(
            "Dataname_AppStorage_sec",
            "user.memberInfo",
            null
        )

        val sessionDataStr = sessionData as? String
        val userInfo = sessionDataStr?.let {
            try {
                Gson().fromJson<MemberInfo>(it, SystemCheckUserInfoToken().type)
            } catch (e: Exception) {
                null
            }
        }
        val userId = userInfo?.userID ?: ""

        val params = Bundle().apply {
            putString("user_eid", userId)
            putString("ScreenName", "시스템점검")
            putString("ScreenClass", "SystemCheckActivity")
        }

        TrackerManager(this).logFirebaseEvent("screen_view", params)
    }

    /**
     * A null number returns without touching the views. The log line masks the number as "****"
     * whenever it is present.
     */
    fun showBarcode(barcodeNum: String?) {
        Logger.d("BarcodeFragment", "setBarcode() - codeNum : ${barcodeNum?.let { "****" }} ")
        if (barcodeNum == null) {
            return
        }
        // Encode the number as a CODE_128 barcode and render it to a bitmap
        val bitMatrix = MultiFormatWriter().encode(barcodeNum, BarcodeFormat.CODE_128, 1200, 1200)
        val bitmap = BarcodeEncoder().createBitmap(bitMatrix)
        // drawing a bitmap on the image view
        binding.ivBarcode.setImageBitmap(bitmap)
        binding.ivBarcode.scaleType = ImageView.ScaleType.FIT_XY
        // setting the barcode number to the barcode text view
        binding.tvBarcodeNum.text = barcodeNum

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        trackScreenView()

        binding = SystemCheckBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Times are expected as yyyyMMddHHmm...
        startTime = intent.getStringExtra("startTime") ?: ""
        endTime = intent.getStringExtra("endTime") ?: ""

        // Each value must hold at least 12 characters (yyyyMMddHHmm), otherwise substring throws;
        // shorter or missing values are skipped here. Example: "202401311830" gives "2024년 01월 31일 18:30".
        if (startTime.length >= 12 && endTime.length >= 12) {
            val start_year = startTime.substring(0, 4)
            val start_month = startTime.substring(4, 6)
            val start_day = startTime.substring(6, 8)
            val start_hour = startTime.substring(8, 10)
            val start_min = startTime.substring(10, 12)

            val end_year = endTime.substring(0, 4)
            val end_month = endTime.substring(4, 6)
            val end_day = endTime.substring(6, 8)
            val end_hour = endTime.substring(8, 10)
            val end_min = endTime.substring(10, 12)

            val systemcheckTime =
                start_year + "년 " + start_month + "월 " + start_day + "일 " + start_hour + ":" + start_min + " ~ " + end_year + "년 " + end_month + "월 " + end_day + "일 " + end_hour + ":" + end_min
            binding.tvSystemCheckTime.text = systemcheckTime
        }

        // The stored card number alone decides whether the barcode title and barcode sections are
        // shown.
        val getCardNo = StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", "k7AppCardNo", "").toString()



        if(getCardNo.isEmpty()) {
            binding.layoutBarcodeTitle.visibility = View.GONE
            binding.layoutBarcode.visibility = View.GONE
        }
        else {
            showBarcode(getCardNo)

            binding.layoutBarcodeTitle.visibility = View.VISIBLE
            binding.layoutBarcode.visibility = View.VISIBLE

            // Set only in the barcode branch, so without a card number the window stays unsecured.
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE) // 화면캡쳐 방지
        }

    }
}
