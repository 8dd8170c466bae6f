/*
 * Wraps an optional AvailablePointData with non-null success, code and message; toString prints
 * all four fields.
 */
package app.auth

import androidx.annotation.Keep

@Keep
data class LpointUserCheckResponse(
    val data: AvailablePointData?,
    val success: Boolean,
    val code: String,
    val message: String,
) {
    override fun toString() =
        "LpointUserChcekResponse(data=$data, success=$success, code=$code, message=$message)"
}
