/*
 * Sends every message to logcat at debug level under the caller's tag.
 */
package util;

import android.util.Log;

/**
 * Log output of the FIDO engine (SSUserManager.printLogFile).
 */
public class AppLog {

    public static void write(String tag, String message) {
        Log.d(tag, message);
    }
}
