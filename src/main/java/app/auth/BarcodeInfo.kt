package app.auth

/**
 * A barcode made by the server: its number and key, the items it carries, and the result code
 * ("0000" when made) with its message.
 */
data class BarcodeInfo(
    val resultCode: String? = null,
    val resultMessage: String? = null,
    val barcodeNumber: String? = null,
    val barcodeKey: String? = null,
    val checkList: ArrayList<CheckValue>? = null
)
