/*
 * Carries a nullable display flag and a nullable result code.
 */
package app.auth

data class BarcodeDisplayData(
    val displayYn: String?,
    val resultCode: String?
)
