/*
 * Writes and removes string values in one private preferences file, opened again from the given
 * context on each call.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The FIDO engine's own small settings store (the fingerprint lockout time).
 */
public class AppSettings {

    private static final String PREFS_NAME = "stonepass_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes in the background, and the new value can be read at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
