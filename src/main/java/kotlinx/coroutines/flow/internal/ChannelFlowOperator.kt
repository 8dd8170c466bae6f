package kotlinx.coroutines.flow.internal

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.m_2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.newCoroutineContext

internal abstract class ChannelFlowOperator<S, T>(
    // the upstream flow this operator collects from
    @JvmField
    val d: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {
    // collects the upstream into the given collector
    abstract suspend fun n(collector: FlowCollector<T>)

    override suspend fun collect(collector: FlowCollector<T>) {
        // Fast path: when no dispatch is needed, collect the upstream directly
        // (-3: no explicit channel capacity was requested)
        if (capacity == -3) {
            val collectContext = coroutineContext
            val newContext = collectContext.newCoroutineContext(context)
            // The merged context equals the caller's, so no switch is needed and the upstream is
            // collected right here in the caller's coroutine.
            if (newContext == collectContext) {
                return n(collector)
            }
            // Only non-dispatcher elements differ, so the context can change without a dispatch
            // and without a channel.
            if (newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor]) {
                return m(collector, newContext)
            }
        }
        // Slow path when dispatch is needed
        super.collect(collector)
    }

    suspend fun m(
        collector: FlowCollector<T>,
        newContext: CoroutineContext
    ) {
        // n runs in newContext without dispatch, while the wrapped collector emits downstream in
        // the caller's context.
        withContextUndispatched(newContext, collector.withUndispatchedContextCollector(coroutineContext), block = { n(it) })
    }

    // Optimizations for collecting from another channel
    override suspend fun f(scope: m_2<T>) =
        n(SendingCollector(scope))

    /**
     * Shows the upstream first, as "upstream -> description".
     */
    override fun toString(): String = "$d -> ${super.toString()}"
}
