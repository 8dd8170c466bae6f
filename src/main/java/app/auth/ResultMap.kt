/*
 * Mutable data holder of string result, error and card fields, a CheckValue list and two Int
 * counts; only availablePoint is optional, defaulting to null.
 */
package app.auth

data class ResultMap(
    var resultCode: String,
    var errCode: String,
    var errMsg: String,
    var resultMessage: String,
    var cstNm: String,
    var cmsBarcode: String,
    var availablePoint: String? = null,
    var tMembershipCardNo: String,
    var barcode_num: String,
    var qrcode: String,
    var k7AppCardNo: String,
    var chkList: ArrayList<CheckValue>,
    var userCode: String,
    var discountSubCnt: Int,
    var discCpnCnt: Int
)
