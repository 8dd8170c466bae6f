/*
 * Adds suppressed exceptions through a Method looked up once by reflection on Throwable, and
 * supplies a Kotlin Random backed by the calling thread's ThreadLocalRandom. Both members are open
 * so subclasses can override them.
 */
package app.throwable

import java.lang.reflect.Method
import java.util.concurrent.ThreadLocalRandom
import kotlin.random.Random
import kotlin.random.asKotlinRandom

open class ThrowableSuppressor {

    private object SuppressionMethods {

        /**
         * Resolved the first time the object is accessed. If no matching one-argument method
         * exists, this is null and addSuppressed does nothing.
         */
        val addSuppressedMethod: Method? =
            Throwable::class.java.methods.firstOrNull { method ->
                method.name == "addSuppressed" && method.parameterTypes.size == 1 && method.parameterTypes.first() == Throwable::class.java
            }

        val getSuppressedMethod: Method? =
            Throwable::class.java.methods.firstOrNull { method ->
                method.name == "getSuppressed"
            }
    }

    /** Adds a suppressed [exception] to the given [cause]. */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        SuppressionMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    /**
     * Each call wraps the current thread's generator, so the result should not be shared across
     * threads.
     */
    open fun createRandom(): Random {
        return ThreadLocalRandom.current().asKotlinRandom()
    }
}
