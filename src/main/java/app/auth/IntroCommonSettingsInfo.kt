/*
 * Nests a response shape: a code and message beside an optional data block holding settings and
 * version lists plus a loading image entry. Nearly every field is a nullable string or list, so
 * readers of an instance must null-check almost everything. Each toString prints fields in
 * declaration order, so nested values appear in full in logs.
 */
package app.auth

import androidx.annotation.Keep

@Keep
data class IntroCommonSettingsInfo(
    val code: String?,
    val message: String?,
    val data: DataInfo?,
)
{
    data class AppLoadingImageInfo(val imgPath: String?, val descr: String?)
    {
        override fun toString() =
            "AppLoadingImageInfo(imgPath=$imgPath, descr=$descr)"
    }
    /**
     * Each Yn flag is kept as a raw string; nothing here converts it to a Boolean.
     */
    data class AppSettingsData(val deviceId: String?, val device: String?, val deviceOsInfo: String?, val marketingAgreeYn: String?,
                               val pushAgreeYn: String?, val gpsAgreeYn: String?, val beaconAgreeYn: String?, val digitalreceiptAgreeYn: String?,
                               val digitalreceiptNoticeYn: String?, val digitalreceiptNotiYn: String?, val shakeYn: String?, val clipYn: String?)
    {
        override fun toString() =
            "AppSettingsData(deviceId=$deviceId, device=$device, deviceOsInfo=$deviceOsInfo, marketingAgreeYn=$marketingAgreeYn, " +
            "pushAgreeYn=$pushAgreeYn, gpsAgreeYn=$gpsAgreeYn, beaconAgreeYn=$beaconAgreeYn, digitalreceiptAgreeYn=$digitalreceiptAgreeYn, " +
            "digitalreceiptNoticeYn=$digitalreceiptNoticeYn, digitalreceiptNotiYn=$digitalreceiptNotiYn, shakeYn=$shakeYn, clipYn=$clipYn)"
    }
    data class AppVersionData(val os: String?, val version: String?, val updateYn: String?, val marketUrl: String?, val chkFlag: String?)
    {
        override fun toString() =
            "AppVersionData(os=$os, version=$version, updateYn=$updateYn, marketUrl=$marketUrl, chkFlag=$chkFlag)"
    }
    /**
     * appSettings and appVersionInfo can be null or empty; appLoadingImageInfo is the only
     * non-null property here, and delayTime needs parsing before numeric use.
     */
    data class DataInfo ( val result: String?, val appCreateInfo: String?, val appSettings: ArrayList<AppSettingsData>?,
                          val appVersionInfo: ArrayList<AppVersionData>?, val appLoadingImageInfo: AppLoadingImageInfo,
                          val memebersNativeLoginYN: String?, val delayTime: String?)
    {
        override fun toString() =
            "DataInfo(result=$result, appCreateInfo=$appCreateInfo, appSettings=$appSettings, " +
            "appVersionInfo=$appVersionInfo, appLoadingImageInfo=$appLoadingImageInfo, " +
            "memebersNativeLoginYN=$memebersNativeLoginYN, delayTime=$delayTime)"
    }

    override fun toString() =
        "IntroCommonSettingsInfo(code=$code, message=$message, data=$data)"
}
