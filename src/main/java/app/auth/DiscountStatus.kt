/*
 * Pairs a coupon number with an availability value stored as text.
 */
package app.auth

data class DiscountStatus(
    val mcashCouponNumber: String,
    val isAvailable: String
)
