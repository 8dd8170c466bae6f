/*
 * Mutable holder of optional Settings, plus a success flag, code and message.
 */
package app.auth

data class SettingData(
    var data: Settings? = null,
    var success: Boolean,
    var code: String,
    var message: String
)
