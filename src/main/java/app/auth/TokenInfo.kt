/*
 * Holds token and login-session fields. Only deviceId and userId are var, so they can be
 * reassigned after construction.
 */
package app.auth

data class TokenInfo(
    val returnCode: String,
    val rtnUrl: String,
    val ccoSiteNo: String,
    val rnwTkn: String,
    val autoLgnRgDtti: String,
    val clntAkInf: String,
    var deviceId: String,
    var userId: String,
    val ssoDomain: String,
    val autoLogin: String,
    val retrunCode: String
){
    override fun toString(): String {
        // Replaces the generated toString, prints all eleven properties in constructor order and
        // uses a label that differs from the class name.
        return "MyTknInfoId(" +
                "returnCode=$returnCode, " +
                "rtnUrl=$rtnUrl, " +
                "ccoSiteNo=$ccoSiteNo, " +
                "rnwTkn=$rnwTkn, " +
                "autoLgnRgDtti=$autoLgnRgDtti, " +
                "clntAkInf=$clntAkInf, " +
                "deviceId=$deviceId, " +
                "userId=$userId, " +
                "ssoDomain=$ssoDomain, " +
                "autoLogin=$autoLogin, " +
                "retrunCode=$retrunCode)"
    }
}
