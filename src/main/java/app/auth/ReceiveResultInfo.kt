/*
 * Holds a result's message, code and boolean success flag.
 */
package app.auth

data class ReceiveResultInfo (
    val message : String,
    val code : String,
    val success :Boolean
)
