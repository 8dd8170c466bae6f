/*
 * Holds payment fields as strings plus CheckValue entries, as a plain class without generated
 * equals or toString.
 */
package app.auth

class PaymentRequest(
    val userCode: String,
    val appType: String,
    val appVersion: String,
    val chkList: List<CheckValue>,
    val chkPw: String,
    val cashReceiptIssueTypeCd: String,
    val paymentPrice: String
)
