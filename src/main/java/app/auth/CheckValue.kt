package app.auth

/**
 * All three are nullable without defaults, so each must be passed explicitly.
 */
data class CheckValue(
    val type: String?,
    val value: String?,
    val coupCode: String?
)
