package app.auth

/** One dot of a page indicator: whether its page is the one shown. */
data class CardPageItem(var isSelected: Boolean)
