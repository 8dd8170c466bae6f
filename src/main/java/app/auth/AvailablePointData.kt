/*
 * Immutable value holding the fields of an available-point response, each an optional string.
 */
package app.auth

/**
 * Every property defaults to null, so an instance can be built from any subset of fields;
 * numeric-looking values such as points and lengths stay unparsed strings.
 */
data class AvailablePointData(
    val msgNo: String? = null,
    val orgCd: String? = null,
    val tranDate: String? = null,
    val tranTime: String? = null,
    val traceKey: String? = null,
    val respCd: String? = null,
    val dataLen: String? = null,
    val resultCardNo: String? = null,
    val resultCno: String? = null,
    val storeNo: String? = null,
    val availablePoint: String? = null,
    val remainPointSign: String? = null,
    val remainPoint: String? = null,
    val resultMessage: String? = null,
    val partnershipCardCode: String? = null,
    val membersCardProductCode: String? = null,
    val employeeGbnCode: String? = null,
    val filler: String? = null
)
