/*
 * Holds barcode_seq, two payment URLs and flag strings; myconCnt defaults to zero.
 */
package app.auth

data class BarcodeVo(
    var barcode_seq: String,
    var easyPaymentUrl: String,
    var easyPaymentRegUrl: String,
    var mainCreditCardYn: String,
    var sktView: String,
    var myconCnt: Int = 0,
)
