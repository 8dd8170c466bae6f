/*
 * Wraps construction of an Android NotificationChannel in one static call that takes an id, a
 * display name and an importance level.
 */
package app.bridge;

import android.app.NotificationChannel;

public abstract class NotificationChannelFactory {

    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
