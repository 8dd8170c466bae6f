/*
 * Passes a scanned QR payload from an activity result to the web callback, read from the extras
 * under the key result.
 */
package kr.co.garletia.domain.plugin

import android.app.Activity
import android.content.Intent

import callback.ActivityResultCallback

class QrCodeActivityResult(private val web: RequestFromWeb, private val callbackId: String) : ActivityResultCallback() {
    override fun onActivityResult(requestCode: Int, intent: Intent?) {
        // For any other code, the web callback is answered with a null result.
        if (requestCode == Activity.RESULT_OK) {
            // On RESULT_OK, !! throws if the intent or its extras are null; a missing key sends a
            // null payload.
            val qrContents = intent?.extras!!.getString("result", null)
            web.browser?.requestToWebHandler?.callbackFromNative(callbackId, arrayOf<Any?>(qrContents), null)
        } else {
            web.browser?.requestToWebHandler?.callbackFromNative(callbackId, arrayOf<Any?>(null), null)
        }
    }
}
