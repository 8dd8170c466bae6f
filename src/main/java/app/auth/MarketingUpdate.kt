/*
 * Pairs a device ID with a kind string; both are non-null.
 */
package app.auth

import androidx.annotation.Keep

@Keep
data class MarketingUpdate(
    val deviceId: String,
    val kind: String,
) {
    override fun toString() =
        "MarketingUpdate(deviceId=$deviceId, kind=$kind)"
}
