/*
 * Holds a barcode result: success flag, code, message and optional PaymentData, null by default.
 */
package app.auth

data class BarcodeData(
    var data: PaymentData? = null,
    var success: Boolean,
    var code: String,
    var message: String,
)
