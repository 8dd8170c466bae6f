package k;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Random;

import vg.ZalvitraConfigProvider;
import b.StringUtils;
import io.zalvitra.message.ZalvitraFirebaseReceiver;
import xg.ZalvitraLogger;

/**
 * The second notification SDK's notification helpers: the intents behind a notification, its
 * cancel, and the broadcasts that tell the app of a received, opened or dismissed push (action
 * "<package>.intent.PUSH_...", the message's extras with it).
 */
public abstract class NotificationUtils {
    public static final String TAG = ZalvitraLogger.getTag(NotificationUtils.class);

    private static final Random REQUEST_CODES = new Random();

    /** The id the receiver posts a message's notification under: "n", else the hash of title and body. */
    public static int getNotificationId(Bundle extras) {
        if (extras == null) {
            return -1;
        }
        if (extras.containsKey("n")) {
            try {
                return Integer.parseInt(extras.getString("n"));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return (extras.getString("title", "") + extras.getString("body", "")).hashCode();
    }

    public static void cancelNotification(Context context, int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel("push_notification_tag", notificationId);
    }

    public static void sendPushBroadcast(Context context, String actionSuffix, Bundle extras) {
        Intent intent = new Intent(context.getPackageName() + actionSuffix);
        intent.setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.sendBroadcast(intent);
    }

    /** The body of a notification was tapped (before API 31): tell the app and open it. */
    public static void handlePushClicked(Context context, Intent intent) {
        ZalvitraLogger.debug(TAG, "push clicked");
        Bundle extras = intent.getExtras();
        sendPushBroadcast(context, ".intent.PUSH_NOTIFICATION_OPENED", extras);
        Intent[] intents = buildContentIntents(new ZalvitraConfigProvider(context), context, extras);
        if (intents.length > 0) {
            context.startActivities(intents);
        }
    }

    /** The app's launch activity with the message, then the message's link ("url_link") if it has one. */
    public static Intent[] buildContentIntents(ZalvitraConfigProvider configProvider, Context context, Bundle extras) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(configProvider.appContext.getPackageName());
        if (launch == null) {
            return new Intent[0];
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            launch.putExtras(extras);
        }
        String link = extras != null ? extras.getString("url_link") : null;
        if (StringUtils.isEmpty(link)) {
            return new Intent[]{launch};
        }
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.putExtras(extras);
        return new Intent[]{launch, view};
    }

    /** A broadcast back to ZalvitraFirebaseReceiver under action, with the message's extras. */
    public static PendingIntent buildBroadcastIntent(Context context, String action, Bundle extras) {
        Intent intent = new Intent(context, ZalvitraFirebaseReceiver.class);
        intent.setAction(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return PendingIntent.getBroadcast(context, REQUEST_CODES.nextInt(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void handleNotificationReceived(Context context, Bundle extras) {
        sendPushBroadcast(context, ".intent.PUSH_RECEIVED", extras);
    }
}
