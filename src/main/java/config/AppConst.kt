/*
 * Gives the app's fixed site number and three server addresses. Each address is read from secure
 * web storage on every call. It falls back to its default when the stored value is missing, empty
 * or not a string.
 */
package config

import storage.StorageManager

/**
 * The app's constants. The servers it names are read from the app's web storage (as serverUrl is),
 * so a run points them at this machine; the defaults are this machine's stand-ins.
 */
object AppConst {
    /** The app's site number at the sign-in service. */
    const val LPOINT_CCO_SITE_NO = "1000"

    @JvmStatic
    fun getLpointCcoSiteNo(): String = LPOINT_CCO_SITE_NO

    /** The sign-in service's base URL, which SsoAppLibrary takes first: the ssoServerUrl setting. */
    @JvmStatic
    fun getSsoAppKey(): String = setting("ssoServerUrl", "https://localhost:18443")

    /** The integrity server as host:port (AppInspectTask splits it): the appIronServiceId setting. */
    @JvmStatic
    fun getAppIronServiceId(): String = setting("appIronServiceId", "localhost:18070")

    /** The app shield's server (XecureAppShield's XAS domain, ending in "/"): the xasServerUrl setting. */
    @JvmStatic
    fun getXasDomain(): String = setting("xasServerUrl", "http://localhost:18100/")

    /**
     * A stored empty string gives the default. So does a stored number, because the as? String
     * cast yields null.
     */
    private fun setting(key: String, defaultValue: String): String =
        (StorageManager.getOrCreate().readData("Dataname_WebStorage_sec", key, defaultValue) as? String)
            ?.takeIf { it.isNotEmpty() } ?: defaultValue
}
