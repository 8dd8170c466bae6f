/*
 * Describes one card as a flat set of nullable strings, so any field may be missing.
 */
package app.auth

/**
 * Flags, dates, rank and sort order are all strings, so callers parse or compare them as text.
 */
data class CardInfo(
    val trId: String? = null,
    val mid: String? = null,
    val partnerCode: String? = null,
    val niceCid: String? = null,
    val cardCompCode: String? = null,
    val lastNum: String? = null,
    val nickName: String? = null,
    val transType: String? = null,
    val offlineUseYn: String? = null,
    val delYn: String? = null,
    val regDt: String? = null,
    val rank: String? = null,
    val seqIdx: String? = null,
    val cardCompNm: String? = null,
    val cardCode: String? = null,
    val cardAttributeValue: String? = null,
    val favoritesYn: String? = null,
    val cardBin: String? = null,
    val sortOrder: String? = null
)
