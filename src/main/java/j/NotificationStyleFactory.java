package j;

import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import xg.ZalvitraLogger;

/** The expanded (big) styles of the second notification SDK's notifications. */
public abstract class NotificationStyleFactory {
    public static final String TAG = ZalvitraLogger.getTag(NotificationStyleFactory.class);

    /** The expanded picture's title ("b_title") and the text under it ("b_body"). */
    public static void applyStyleTexts(NotificationCompat.BigPictureStyle style, Bundle extras) {
        if (extras.containsKey("b_title")) {
            style.setBigContentTitle(extras.getString("b_title"));
        }
        if (extras.containsKey("b_body")) {
            style.setSummaryText(extras.getString("b_body"));
        }
    }
}
