/*
 * Immutable value holding an active flag with start and end dates as strings.
 */
package app.auth

data class SystemCheckInfo(
    val activeFlagYn: String,
    val startDate: String,
    val endDate: String,
)
