package app.auth

import androidx.annotation.Keep

@Keep
data class ResponseEnvelope(
    val code: String?,
    val message: String?,
    val success: String?,
) {
    // Only the success value is rendered, through the bundled Gson helper
    override fun toString() =
        com.google.gson.Gson().toJson(success).toString()
}
