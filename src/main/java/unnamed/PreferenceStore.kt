/*
 * Reads and writes boolean flags in a private preferences file, with writes applied
 * asynchronously.
 */
package unnamed

import android.content.Context

/** PushManager's own flags, in the private "PushManager" preferences. */
class PreferenceStore(context: Context) {
    private val prefs = context.getSharedPreferences("PushManager", Context.MODE_PRIVATE)

    /**
     * apply returns at once, and a read right after still sees the new value.
     */
    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    /** The stored flag, false while none is stored. */
    fun getValue(key: String): Boolean = prefs.getBoolean(key, false)
}
