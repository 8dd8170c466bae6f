/*
 * Holds a response's message, status and TokenInfo; toString gives only the TokenInfo, as JSON.
 */
package app.auth

import com.google.gson.Gson

data class ApiResponse(
    val message: String,
    val status: String,
    val data: TokenInfo
) {
    //Token + userID
    override fun toString(): String {
        return Gson().toJson(this@ApiResponse.data).toString()
    }
}
