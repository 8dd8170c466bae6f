/*
 * Sends an event to the app-events logger only when its name contains "gps" and a single random
 * draw, made once when the class loads, came out at or below 0.0001.
 */
package app.analytics2

import android.content.Context
import android.os.Bundle
import com.facebook.appevents.InternalAppEventsLogger
import kotlin.random.Random

class SampledEventLogger(context: Context) {

    private val logger = InternalAppEventsLogger(context)

    companion object {
        // Drawn once per process, so a process either forwards every matching event or forwards
        // none of them.
        private val sampled = Random.nextDouble() <= 0.0001
    }

    private fun isGpsEvent(eventName: String?): Boolean {
        return eventName?.contains("gps") == true
    }

    fun logEvent(eventName: String?, bundle: Bundle?) {
        if (sampled && isGpsEvent(eventName)) {
            logger.logEventImplicitly(eventName, bundle)
        }
    }
}
