/*
 * Wraps the pref_pms SharedPreferences file, opened with MODE_MULTI_PROCESS, in typed getters and
 * setters that return fallback values instead of throwing. Each instance holds one Editor, and
 * every put commits synchronously right after staging its value. Doubles are kept as strings, so
 * they must be written with putDouble and read with getDouble.
 */
package apms;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public PrefsHelper(Context activity) {
        this.prefs = activity.getSharedPreferences("pref_pms", Context.MODE_MULTI_PROCESS);
        this.editor = this.prefs.edit();
    }

    /**
     * A missing key parses "0" to 0.0; text that is not a number, or a non-string value under the
     * key, returns -1.
     */
    public double getDouble(String key) {
        double result = 0;
        try {

            result = Double.parseDouble(prefs.getString(key, "0"));

        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * A missing key and a value of another type both return -1, the same as a stored -1.
     */
    public int getInt(String key) {
        int result = 0;
        try {
            result = prefs.getInt(key, -1);
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * A value of another type returns -1 rather than defVal.
     */
    public int getIntOrDefault(String key, int defVal) {
        int result = 0;
        try {
            result = prefs.getInt(key, defVal);
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * Same fallbacks as getInt: -1 for a missing key or a value of another type.
     */
    public Long getLong(String key) {
        Long result = 0L;
        try {
            result = prefs.getLong(key, -1);
        } catch (Exception e) {
            e.printStackTrace();
            result = -1L;
        }
        return result;
    }

    public String getString(String key) {
        String result = "";
        try {
            result = prefs.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Stores the string form of the double, so 1.5 is saved as "1.5".
     */
    public void putDouble(String key, double value) {
        try {
            this.editor.putString(key, value + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    public void putInt(String key, int value) {
        try {
            this.editor.putInt(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    public void putLong(String key, long value) {
        try {
            this.editor.putLong(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    public void putString(String key, String value) {
        try {
            this.editor.putString(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }
}
