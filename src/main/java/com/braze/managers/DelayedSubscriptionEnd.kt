/*
 * Wraps a SubscriptionManager as a suspend callable that logs the ending message, then calls
 * endSubscription on it.
 */
package com.braze.managers

import com.braze.support.BrazeLogger.brazelog

internal class DelayedSubscriptionEnd(private val manager: SubscriptionManager) {

    /**
     * Call [SubscriptionManager.endSubscription]
     */
    suspend operator fun invoke() {
        manager.brazelog { endingMessage() }
        manager.endSubscription()
    }

    companion object {
        /**
         * Message text that invoke logs before ending.
         */
        fun endingMessage(): String = "Ending subscription on a delay"
    }
}
