/*
 * Wraps a plain Kotlin function as an androidx Observer, forwarding each value to it, and exposes
 * that function as the delegate used for equality.
 */
package kr.co.garletia.present.barcode

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserverAdapter(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    // Two adapters are equal when they wrap the same function
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate

    /**
     * Hashes the wrapped function so it stays consistent with equals.
     */
    override fun hashCode(): Int = functionDelegate.hashCode()
}
