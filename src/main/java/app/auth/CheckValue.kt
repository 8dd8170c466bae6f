/*
 * Holds one nullable key, value and rank triple, all as strings.
 */
package app.auth

data class CheckValue(
    val chkKey: String?,
    val chkVal: String?,
    val chkRank: String?
)
