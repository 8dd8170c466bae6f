/*
 * Immutable value holding per-user settings, with flags kept as strings and several nullable
 * fields.
 */
package app.auth

/**
 * Only sktView and myconCnt have defaults, so every other argument, nullable or not, must be
 * passed explicitly; myconCnt is the one numeric field.
 */
data class Settings(
    val userCode: String,
    val barcode_seq: String,
    val easy_payment_yn: String,
    val easy_payment_cd: String?,
    val easyPaymentUrl: String?,
    val easyPaymentRegUrl: String?,
    val mainCreditCardYn: String?,
    val displayYn: String,
    val shakeYn: String,
    val deviceId: String,
    val cashReceiptPNum: String,
    val cashReceiptBizNo: String,
    val cashReceiptIssueTypeCd: String,
    val k7AppCardNo: String,
    val card_nick_name: String?,
    val sktView: String? = null,
    val myconCnt: Int? = null
)
