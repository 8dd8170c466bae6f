package com.braze.managers

/**
 * Special lambda for calling [DelayedDispatcher.dispatch]
 */
internal class DelayedActionLambda(private val target: DelayedDispatcher) {
    /**
     * Suspending wrapper, so dispatch can be scheduled as a delayed action.
     */
    suspend operator fun invoke() {
        target.dispatch()
    }
}
