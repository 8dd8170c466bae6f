/*
 * Groups a user, a main card, a list of cards and untyped codes into one payload, with every field
 * optional.
 */
package app.auth

data class CardData(
    val userInfo: UserInfo? = null,
    val cstNm: String? = null,
    val mainVo: CardInfo? = null,
    val subTitle: String? = null,
    val filePersonal: String? = null,
    val cardList: ArrayList<CardInfo>? = null,
    val codeList: ArrayList<Any>? = null,
    val mainIdx: String? = null
)
