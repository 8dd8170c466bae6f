/*
 * Reads the model, OS version, SIM state and carrier name fresh from Build and the
 * TelephonyManager on each call; the platform names are fixed strings. The carrier lookup uses the
 * application object rather than a caller's context, and a missing telephony service gives "".
 */
package storage

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import kr.co.garletia.repository.K7Application

/** The device facts the app sends to its servers and pages. */
object AppInfo {
    @JvmStatic
    fun getDeviceModel(): String = Build.MODEL

    @JvmStatic
    fun getModel(): String = Build.MODEL

    @JvmStatic
    fun getOsVersion(): String = Build.VERSION.RELEASE

    @JvmStatic
    fun getOsName(): String = "Android"

    @JvmStatic
    fun getPlatform(): String = "android"

    /** The network operator's name, or "" when there is none. */
    @JvmStatic
    fun getCarrierName(): String =
        (K7Application.getInstance().getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
            ?.networkOperatorName ?: ""

    /**
     * An absent, locked or not-yet-ready SIM gives false.
     */
    @JvmStatic
    fun isSimCardExist(context: Context): Boolean =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simState == TelephonyManager.SIM_STATE_READY
}
