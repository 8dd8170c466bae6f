/*
 * Resolves a setting by key from the run-time preferences first, then from an app resource of the
 * same name, then from the caller's default. getStringValue and getIntValue share getResourceId
 * for the resource step. They store found resource values in resourceCache, so each resource is
 * looked up once per provider. Stored preferences are never cached and are checked first, so a
 * value stored later overrides a cached resource value.
 */
package vg;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import h.TemporaryConfigLogger;
import l.PackageNameProvider;
import xg.ZalvitraLogger;

/**
 * The second notification SDK's settings. A value is looked up by its key in the settings that
 * the app stored at run time (temporaryConfig), then in the app's resources under that name
 * (string, integer, drawable), then the caller's default; found resource values are cached.
 */
public class ZalvitraConfigProvider {
    public static final String TAG = ZalvitraLogger.getTag(ZalvitraConfigProvider.class);

    public enum IconSize {
        small("zalvitra_push_small_notification_icon"),
        large("zalvitra_push_large_notification_icon");

        public final String key;

        IconSize(String key) {
            this.key = key;
        }
    }

    /** The settings that the app stores at run time. */
    public static class TemporaryConfig {
        public final SharedPreferences preferences;

        public TemporaryConfig(Context context) {
            preferences = context.getSharedPreferences("io.zalvitra.temporary_config", Context.MODE_PRIVATE);
        }
    }

    public final Context appContext;
    public final Context resourceContext;
    public final Map<String, Object> resourceCache = new HashMap<String, Object>();
    public final TemporaryConfig temporaryConfig;

    public ZalvitraConfigProvider(Context context) {
        // Prefers the application context so the provider holds no activity; only a context
        // without one is kept as given.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        resourceContext = appContext;
        temporaryConfig = new TemporaryConfig(appContext);
    }

    public String getStringValue(String key, String defaultValue) {
        // The key must be stored as a string, because getString throws ClassCastException for any
        // other type.
        if (temporaryConfig.preferences.contains(key)) {
            return temporaryConfig.preferences.getString(key, defaultValue);
        }
        if (resourceCache.containsKey(key)) {
            return (String) resourceCache.get(key);
        }
        int resId = getResourceId(key, "string");
        // A missing resource is not cached, so each call with an unknown key searches the
        // resources again and returns the default.
        if (resId == 0) {
            return defaultValue;
        }
        String value = resourceContext.getString(resId);
        resourceCache.put(key, value);
        return value;
    }

    public int getIntValue(String key, int defaultValue) {
        if (temporaryConfig.preferences.contains(key)) {
            return temporaryConfig.preferences.getInt(key, defaultValue);
        }
        if (resourceCache.containsKey(key)) {
            return (Integer) resourceCache.get(key);
        }
        int resId = getResourceId(key, "integer");
        if (resId == 0) {
            return defaultValue;
        }
        int value = resourceContext.getResources().getInteger(resId);
        resourceCache.put(key, value);
        return value;
    }

    /** The drawable set for the notification's small or large icon, 0 when none is set. */
    public int getIconResourceId(IconSize size) {
        // Unlike the string and integer lookups, this reads no stored preference. A missing
        // drawable is cached as 0, so it is not searched for again.
        if (resourceCache.containsKey(size.key)) {
            return (Integer) resourceCache.get(size.key);
        }
        int resId = getResourceId(size.key, "drawable");
        resourceCache.put(size.key, resId);
        return resId;
    }

    private int getResourceId(String name, String type) {
        try {
            // getIdentifier returns 0 when no such resource exists, and the package name comes
            // from PackageNameProvider.
            return resourceContext.getResources().getIdentifier(name, type, PackageNameProvider.get(resourceContext));
        } catch (Exception e) {
            ZalvitraLogger.exception(TemporaryConfigLogger.TAG, "resource lookup failed: " + name, e);
            // A failed lookup is logged and treated like a missing resource.
            return 0;
        }
    }
}
