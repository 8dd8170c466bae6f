/*
 * Exposes SDK extension levels that are read once at class load and are 0 below API 30, plus
 * release checks that fall back to a preview codename comparison on API 34.
 */
package app.compat2

import android.os.Build
import android.os.ext.SdkExtensions
import java.util.Locale

object SdkVersions {
    @JvmField
    val EXTENSION_VERSION_30: Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Extensions.getExtensionVersion(30) else 0

    @JvmField
    val EXTENSION_VERSION_31: Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Extensions.getExtensionVersion(31) else 0

    @JvmField
    val EXTENSION_VERSION_33: Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Extensions.getExtensionVersion(33) else 0

    @JvmField
    val EXTENSION_VERSION_DEV: Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Extensions.getExtensionVersion(1000000) else 0

    /** True when a pre-release build's codename sorts at or after the given codename. */
    @JvmStatic
    fun isCodenameAtLeast(codename: String, buildCodename: String): Boolean {
        // A final release reports REL and never matches; otherwise the uppercase comparison makes
        // "vanillaicecream" and "VanillaIceCream" compare equal, which gives true.
        return "REL" != buildCodename && buildCodename.uppercase(Locale.ROOT)
            .compareTo(codename.uppercase(Locale.ROOT)) >= 0
    }

    @JvmStatic
    fun isAtLeastAndroid15(): Boolean {
        // Example: SDK_INT 34 with codename REL gives false, while SDK_INT 35 returns true without
        // reading the codename.
        return Build.VERSION.SDK_INT >= 35 || (Build.VERSION.SDK_INT >= 34 &&
                isCodenameAtLeast("VanillaIceCream", Build.VERSION.CODENAME))
    }

    object Extensions {
        fun getExtensionVersion(extension: Int): Int {
            return SdkExtensions.getExtensionVersion(extension)
        }
    }
}
