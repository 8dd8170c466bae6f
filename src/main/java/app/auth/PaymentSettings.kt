package app.auth

/**
 * The user's payment settings in a barcode reply: the member key, the cash-receipt type ("01"
 * personal, "02" business) with its numbers, the point card, whether the QR view shows, and the
 * settings text the barcode screen keeps.
 */
data class PaymentSettings(
    val userKey: String? = null,
    val receiptType: String? = null,
    val personalNumber: String? = null,
    val businessNumber: String? = null,
    val pointCardNumber: String? = null,
    val qrViewYn: String? = null,
    val settingInfo: String? = null
)
