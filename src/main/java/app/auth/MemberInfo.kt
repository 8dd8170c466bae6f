/*
 * Carries one member's profile, card, point and count fields as a plain data holder, with the
 * equals, copy and toString that a data class generates.
 */
package app.auth

/**
 * Every property is nullable, so any of them may be null and callers must check before use.
 */
data class MemberInfo(
    val userID:String?,
    val userAge:String?,
    val userGender:String?,
    val userLoginYn:String?,

    val userMyStore:String?,
    val userGrade:String?,
    val userSignupDate:String?,
    val userCode:String?,

    val deviceId: String?,
    val id: String?,
    val cno: String?,
    val k7AppCardNo: String?,
    val tMembershipCardNo: String?,
    val membersYn : String?,
    val loginIp: String?,
    val cstNm: String?,
    val cmsBarcode: String?,
    val heartCount :Int?,
    val dataChangedDate: String?,
    val avaliablePoint: Int?,
    val qrcode: String?,
    val birthDay: String?,
    val fullAge : Int?,
    val certDayAfter: Int?,
    val onlcno: String?,
    val generalCount: Int?,
    val reservedCount: Int?,
    val wishListCount: Int?,
    val orderCount: Int?,
    val przwinCount: Int?
)
