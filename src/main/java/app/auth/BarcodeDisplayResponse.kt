/*
 * Wraps a BarcodeDisplayData payload with success, message and code; only data is reassignable.
 */
package app.auth

data class BarcodeDisplayResponse(
    val success: Boolean,
    val message: String,
    val code: String,
    var data: BarcodeDisplayData
)
