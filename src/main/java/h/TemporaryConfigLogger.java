package h;

import xg.ZalvitraLogger;

/** Log tag of the settings that the app stores for the second notification SDK at run time. */
public final class TemporaryConfigLogger {
    public static final String TAG = ZalvitraLogger.getTag(TemporaryConfigLogger.class);

    private TemporaryConfigLogger() {
    }
}
