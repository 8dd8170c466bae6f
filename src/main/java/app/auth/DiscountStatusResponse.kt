/*
 * Holds a message, a status string and a list of DiscountStatus entries.
 */
package app.auth

data class DiscountStatusResponse(
    val message: String,
    val status: String,
    val data: ArrayList<DiscountStatus>
)
