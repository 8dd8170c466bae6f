/*
 * Builds its whole screen from one DecoratedBarcodeView that decodes only QR codes, and arms a
 * one-shot decode in onCreate. The camera follows the activity's lifecycle: onResume starts the
 * preview and onPause stops it. The first decoded code ends the activity and returns its text.
 */
package kr.co.garletia.present.qrbarcode

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory

/**
 * Scans one QR code with the camera (zxing through zxing-android-embedded) and returns its text
 * under the extra `result` with RESULT_OK; back returns RESULT_CANCELED.
 */
class QRCodeScanActivity : AppCompatActivity() {

    private lateinit var barcodeView: DecoratedBarcodeView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        barcodeView = DecoratedBarcodeView(this)
        barcodeView.decoderFactory = DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE))
        barcodeView.setStatusText("QR 코드를 사각형 안에 맞춰 주세요.")
        setContentView(barcodeView)

        // decodeSingle fires once, and finish() right after setResult makes that first code the
        // only result the caller gets.
        barcodeView.decodeSingle { result ->
            setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULT, result.text))
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        barcodeView.resume()
    }

    override fun onPause() {
        super.onPause()
        barcodeView.pause()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The barcode view sees each key first; only keys it does not handle reach the activity's
        // default handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    companion object {
        const val EXTRA_RESULT = "result"
    }
}
