/*
 * Wraps android.util.Log under level names and passes every message through unchanged except null.
 */
package app.brivatia

import android.util.Log

/**
 * The app's one logger, over android.util.Log. Kotlin callers use it as `Logger.debug(...)` or
 * `Logger.instance.debug(...)`; the format variants take String.format arguments.
 */
object Logger {
    @JvmStatic
    val instance: Logger
        get() = this

    @JvmStatic
    fun debug(tag: String?, msg: String?) {
        // A null message is logged as the text "null" rather than passed to Log.
        Log.d(tag, msg ?: "null")
    }

    @JvmStatic
    fun d(tag: String?, msg: String?) = debug(tag, msg)

    @JvmStatic
    fun info(tag: String?, msg: String?) {
        Log.i(tag, msg ?: "null")
    }

    @JvmStatic
    fun warn(tag: String?, msg: String?) {
        Log.w(tag, msg ?: "null")
    }

    @JvmStatic
    fun error(tag: String?, msg: String?) {
        Log.e(tag, msg ?: "null")
    }

    @JvmStatic
    fun errorWithThrowable(tag: String?, msg: String?, throwable: Throwable?) {
        Log.e(tag, msg ?: "null", throwable)
    }

    /**
     * The format uses the default locale, and a bad format throws before anything is logged.
     */
    @JvmStatic
    fun debugFormat(tag: String?, format: String, vararg args: Any?) = debug(tag, String.format(format, *args))

    @JvmStatic
    fun warnFormat(tag: String?, format: String, vararg args: Any?) = warn(tag, String.format(format, *args))

    @JvmStatic
    fun errorFormat(tag: String?, format: String, vararg args: Any?) = error(tag, String.format(format, *args))
}
