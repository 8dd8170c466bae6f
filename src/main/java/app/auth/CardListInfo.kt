/*
 * Wraps card data with a success flag, a code and a message.
 */
package app.auth

data class CardListInfo(
    val data: CardData,
    val success: Boolean,
    val code: String,
    val message: String
)
