/*
 * Gives the app one shared entry to the push SDK's settings. getInstance creates the singleton on
 * its first call and ignores the context passed on later calls. Every setter writes a string under
 * a fixed key through ApmsStore: booleans as Y or N, numbers in decimal. The popup settings are a
 * separate static object that getPopup makes with the instance's context. If getPopup runs before
 * getInstance, the popup keeps a null context, and its commit never stores anything.
 */
package com.valtarel.sdk;

import android.content.Context;

import apms.ApmsStore;

/**
 * The push SDK's facade for the app: one instance per process, holding the application context.
 * Its setters store the SDK's switches in the SDK's settings (ApmsStore), where the receivers, the
 * popup and the upload service read them; the popup's look and listeners go through getPopup().
 */
public class APMS {

    /**
     * Shared across the process and guarded by the class lock in getInstance and getPopup.
     */
    private static APMS instance;
    /**
     * Made once and then reused; if it is made before any instance exists, its context stays null
     * for good.
     */
    private static APMSPopup popup;

    private final Context context;

    private APMS(Context context) {
        // Keeps the application context where there is one, so the singleton does not hold on to
        // an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized APMS getInstance(Context context) {
        // Only the first caller's context is used.
        if (instance == null) {
            instance = new APMS(context);
        }
        return instance;
    }

    /** The popup settings, made on first use with the instance's context. */
    public static synchronized APMSPopup getPopup() {
        if (popup == null) {
            popup = new APMSPopup(instance != null ? instance.context : null);
        }
        return popup;
    }

    public Context getContext() {
        return context;
    }

    private void setFlag(String key, boolean on) {
        // For example, setRingMode(false) stores N under ring_flag.
        ApmsStore.setConfigValue(context, key, on ? "Y" : "N");
    }

    /** Whether a push whose popupFlag is Y also opens the popup (alert_flag); title is its top bar text. */
    public void setPopupSetting(boolean enabled, String title) {
        setFlag("alert_flag", enabled);
        // The title only goes into the popup's settings map. It is stored for the popup screen
        // once getPopup().commit() runs.
        getPopup().setTopTitleText(title);
    }

    /** Toast mode: a text push shows a toast instead of the popup screen (notiorpopup_setting). */
    public void setNotiOrPopup(boolean toastMode) {
        setFlag("notiorpopup_setting", toastMode);
    }

    /** Whether notifications ring (ring_flag). */
    public void setRingMode(boolean ring) {
        setFlag("ring_flag", ring);
    }

    /** Whether notifications vibrate (vibe_flag). */
    public void setVibeMode(boolean vibe) {
        setFlag("vibe_flag", vibe);
    }

    /** Whether queued data is uploaded at once instead of by the upload service's alarm (immediately_sender). */
    public void setImmediatelySender(boolean immediately) {
        setFlag("immediately_sender", immediately);
    }

    /** Whether the popup opens only while the app is in the foreground (ispopup_activity). */
    public void setIsPopupActivity(boolean foregroundOnly) {
        setFlag("ispopup_activity", foregroundOnly);
    }

    /** Whether read reports carry the location (location_flag). */
    public void setLocationFlag(boolean location) {
        setFlag("location_flag", location);
    }

    /** How many queued rows one upload sends (sender_count). */
    public void setSenderCount(int count) {
        // Stored as decimal text with no range check, so a zero or negative count is written as
        // given.
        ApmsStore.setConfigValue(context, "sender_count", String.valueOf(count));
    }

    /** Seconds between two uploads of the upload service (sender_time). */
    public void setSenderTime(int seconds) {
        ApmsStore.setConfigValue(context, "sender_time", String.valueOf(seconds));
    }
}
