/*
 * Immutable value holding an authentication result's data, success, code and message.
 */
package app.auth

data class Authenticated(
    val data: Boolean,
    val success: Boolean,
    val code: String,
    val message: String
)
