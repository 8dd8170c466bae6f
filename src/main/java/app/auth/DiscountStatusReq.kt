/*
 * Carries a list of coupon numbers, and the list itself may be null.
 */
package app.auth

data class DiscountStatusReq(
    val mcashCouponNumberList: ArrayList<String>?
)
