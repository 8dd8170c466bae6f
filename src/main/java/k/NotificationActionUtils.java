package k;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import java.util.Random;

import b.StringUtils;
import io.zalvitra.message.ZalvitraFirebaseReceiver;
import xg.ZalvitraLogger;

/**
 * A notification's action buttons. The message holds each button under keys whose "tp" stands for
 * the button's index from 0: "pa_type_tp" (pa_uri, pa_open or pa_none), "pa_txt_tp" (its label),
 * "pa_uri_tp" (its link), "pa_id_tp" and "pa_use_webview_tp", e.g. pa_type_0, pa_txt_0.
 */
public abstract class NotificationActionUtils {
    public static final String TAG = ZalvitraLogger.getTag(NotificationActionUtils.class);

    private static final Random REQUEST_CODES = new Random();

    public static String getActionValue(int index, Bundle extras, String key) {
        return extras.getString(key.substring(0, key.length() - 2) + index);
    }

    /** Adds button index; a tap comes back to ZalvitraFirebaseReceiver as PUSH_ACTION_CLICKED. */
    public static void addAction(Context context, NotificationCompat.Builder builder, Bundle extras, int index) {
        String type = getActionValue(index, extras, "pa_type_tp");
        String label = getActionValue(index, extras, "pa_txt_tp");
        String uri = getActionValue(index, extras, "pa_uri_tp");
        String actionId = getActionValue(index, extras, "pa_id_tp");
        String useWebview = getActionValue(index, extras, "pa_use_webview_tp");

        Intent intent = new Intent(context, ZalvitraFirebaseReceiver.class);
        intent.setAction("io.zalvitra.action.PUSH_ACTION_CLICKED");
        intent.putExtras(extras);
        intent.putExtra("push_action_type", type);
        intent.putExtra("push_action_id", actionId != null ? actionId : String.valueOf(index));
        intent.putExtra("nid", NotificationUtils.getNotificationId(extras));
        if (!StringUtils.isEmpty(uri)) {
            intent.putExtra("push_action_uri", uri);
            intent.putExtra("url_link", uri);
        }
        if (!StringUtils.isEmpty(useWebview)) {
            intent.putExtra("push_action_use_webview", useWebview);
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODES.nextInt(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.addAction(0, label != null ? label : "", pendingIntent);
        ZalvitraLogger.debug(TAG, "added action " + index + ": " + type);
    }
}
