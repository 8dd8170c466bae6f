/*
 * Decides whether an app event name appears on a blocklist read from the fetched application
 * settings. enableIfConfigured() must run before isEventFiltered() gives any true result: it calls
 * loadEventNames() to fill eventNames, then switches enabled on. isEventFiltered() then reads that
 * shared state as a membership check. No code here sets enabled back to false.
 */
package appevents

import com.facebook.FacebookSdk
import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.internal.Utility
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import java.util.HashSet

/**
 * Filtering stays off until enableIfConfigured() loads a non-empty name set; every call does
 * nothing and returns false while CrashShieldHandler marks this class as crashing.
 */
object EventFilter {
    private var enabled = false
    private var eventNames: Set<String> = HashSet()

    @JvmStatic
    fun enableIfConfigured() {
        if (CrashShieldHandler.isObjectCrashing(EventFilter::class.java)) {
            return
        }

        try {
            loadEventNames()
            // An empty set leaves enabled as it was, so on a first call every name still passes
            // unfiltered.
            if (eventNames.isNotEmpty()) {
                enabled = true
            }
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, EventFilter::class.java)
            return
        }
    }

    @JvmStatic
    fun isEventFiltered(eventName: String): Boolean {
        if (CrashShieldHandler.isObjectCrashing(EventFilter::class.java)) {
            return false
        }

        try {
            if (!enabled) {
                return false
            }
            // An exact, case-sensitive String match against the loaded names.
            return eventNames.contains(eventName)
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, EventFilter::class.java)
        }
        return false
    }

    private fun loadEventNames() {
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return
        }

        // queryAppSettings is called with false as its second argument, and a null settings result
        // leaves eventNames untouched.
        try {
            // Fetch the application settings
            val settings = FetchedAppSettingsManager.queryAppSettings(FacebookSdk.getApplicationId(), false)
                ?: return

            // A null conversion keeps the previous set; otherwise the set is replaced, not merged.
            val names = Utility.convertJSONArrayToHashSet(settings.blocklistEvents)
            if (names != null) {
                eventNames = names
            }
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, this)
        }
    }
}
