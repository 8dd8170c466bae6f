package kr.co.garletia.present.barcode

import android.os.Bundle

/** The arguments that BarcodePagesDirections hands to BarcodePagesFragment. */
data class BarcodePagesArgs(val url: String, val value: String) {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BarcodePagesArgs {
            val url = requireNotNull(bundle.getString("url")) { "Argument \"url\" is missing" }
            val value = requireNotNull(bundle.getString("value")) { "Argument \"value\" is missing" }
            return BarcodePagesArgs(url, value)
        }
    }
}
