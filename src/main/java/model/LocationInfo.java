/*
 * Reads and writes the same three preference keys, so save followed by new LocationInfo(context)
 * returns the values saved. The no-argument constructor starts from 0, 0 and an empty timestamp.
 */
package model;

import android.content.Context;

import apms.PrefsHelper;

/**
 * The last location that LocationHelper kept, stored in the SDK's preferences. Built from a
 * context it holds the stored fix; lat and lng are 0 when none was stored.
 */
public class LocationInfo {
    public double lat = 0;
    public double lng = 0;
    public String timestamp = "";

    public LocationInfo() {
    }

    public LocationInfo(Context context) {
        PrefsHelper prefs = new PrefsHelper(context);
        lat = prefs.getDouble("pref_location_lat");
        lng = prefs.getDouble("pref_location_lng");
        timestamp = prefs.getString("pref_location_time");
    }

    /**
     * Each call builds a new PrefsHelper; nothing is cached between calls.
     */
    public void save(Context context) {
        PrefsHelper prefs = new PrefsHelper(context);
        prefs.putDouble("pref_location_lat", lat);
        prefs.putDouble("pref_location_lng", lng);
        prefs.putString("pref_location_time", timestamp);
    }
}
