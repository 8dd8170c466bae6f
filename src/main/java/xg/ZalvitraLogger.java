/*
 * Thin static wrappers over android.util.Log. getTag prefixes the class's simple name, so
 * ZalvitraSdk.class yields "Zalvitra.ZalvitraSdk", and the nested ImageLoader would yield
 * "Zalvitra.ImageLoader" without its outer class.
 */
package xg;

import android.util.Log;

/** The second notification SDK's log: Android's log under "Zalvitra.<class>" tags. */
public abstract class ZalvitraLogger {

    public static String getTag(Class<?> type) {
        return "Zalvitra." + type.getSimpleName();
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Logs at error level with the throwable's stack trace attached.
     */
    public static void exception(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
