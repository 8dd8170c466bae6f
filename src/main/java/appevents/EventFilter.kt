package appevents

import com.facebook.c_2
import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.internal.h_2
import crashguard.CrashGuard
import java.util.HashSet

/**
 * Filtering stays off until enableIfConfigured() loads a non-empty name set; every call does
 * nothing and returns false while CrashGuard marks this class as crashing.
 */
object EventFilter {
    private var enabled = false
    private var eventNames: Set<String> = HashSet()

    @JvmStatic
    fun enableIfConfigured() {
        if (CrashGuard.isCrashing(EventFilter::class.java)) {
            return
        }

        try {
            loadEventNames()
            // An empty set leaves filtering off, and nothing ever turns it off again once it is
            // on.
            if (eventNames.isNotEmpty()) {
                enabled = true
            }
        } catch (e: Throwable) {
            CrashGuard.handleThrowable(e, EventFilter::class.java)
            return
        }
    }

    @JvmStatic
    fun isEventFiltered(eventName: String): Boolean {
        if (CrashGuard.isCrashing(EventFilter::class.java)) {
            return false
        }

        try {
            if (!enabled) {
                return false
            }
            // Exact, case-sensitive name match.
            return eventNames.contains(eventName)
        } catch (e: Throwable) {
            CrashGuard.handleThrowable(e, EventFilter::class.java)
        }
        return false
    }

    private fun loadEventNames() {
        if (CrashGuard.isCrashing(this)) {
            return
        }

        try {
            // Fetch the application settings
            val settings = FetchedAppSettingsManager.u(c_2.m(), false)
                ?: return

            val names = h_2.m(settings.c())
            if (names != null) {
                eventNames = names
            }
        } catch (e: Throwable) {
            CrashGuard.handleThrowable(e, this)
        }
    }
}
