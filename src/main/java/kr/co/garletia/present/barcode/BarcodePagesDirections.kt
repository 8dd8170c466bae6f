/*
 * Builds the navigation action from the barcode screen to the pages screen. create wraps url and
 * value in a private NavDirections, whose bundle carries them under "url" and "value".
 * BarcodePagesFragment later reads them back through BarcodePagesArgs.
 */
package kr.co.garletia.present.barcode

import android.os.Bundle
import androidx.navigation.NavDirections
import app.res.IdRes

abstract class BarcodePagesDirections private constructor() {
    companion object Factory {
        fun create(url: String, value: String): NavDirections {
            return ActionNavBarcodeToNavPages(
                url,
                value
            )
        }
    }

    private data class ActionNavBarcodeToNavPages(val url: String,val value:String) :
        NavDirections {
        override fun getArguments(): Bundle {
            val result = Bundle()
            // These keys must match the ones BarcodePagesArgs reads, or the fragment gets no URL.
            result.putString("url", this.url)
            result.putString("value", this.value)
            return result
        }

        override fun getActionId(): Int {
            return IdRes.action_nav_barcode_to_nav_pages
        }
    }
}
