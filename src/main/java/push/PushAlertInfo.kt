/*
 * Saves three consent answers as booleans in one private preferences file. The file is opened from
 * the application context by init or, lazily, by the first store.
 */
package push

import android.content.Context
import android.content.SharedPreferences

/** Keeps what the member answered to the marketing consent dialog. */
class PushAlertInfo private constructor() {

    companion object {
        private const val PREFS = "push_alert_info"
        private val instance = PushAlertInfo()

        @JvmStatic
        fun getInstance() = instance
    }

    private var prefs: SharedPreferences? = null

    /**
     * Using the application context keeps the singleton from holding an activity.
     */
    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    /**
     * apply writes in the background, so store returns before the value reaches disk.
     */
    private fun store(context: Context, key: String, value: Boolean) {
        if (prefs == null) init(context)
        prefs?.edit()?.putBoolean(key, value)?.apply()
    }

    fun setMarketingChecked(context: Context, checked: Boolean) = store(context, "marketing_checked", checked)

    fun setPushAgree(context: Context, agree: Boolean) = store(context, "push_agree", agree)

    fun setShakeAgree(context: Context, agree: Boolean) = store(context, "shake_agree", agree)
}
