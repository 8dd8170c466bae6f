package kr.co.garletia.host.push;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for Firebase Cloud Messaging's delivery (Google's servers and the device's Play
 * services). A message sent to this device's push token (the one FirebaseInstanceId's stand-in made)
 * is handed to the app's messaging service, the service whose intent filter names
 * com.google.firebase.MESSAGING_EVENT, as FirebaseMessagingService's stand-in takes it: extras
 * "from", "google.message_id" and the data pairs. broadcast() is the older route: the
 * com.google.android.c2dm.intent.RECEIVE broadcast that Play services, another package holding
 * com.google.android.c2dm.permission.SEND, sends to the app's receivers registered for it.
 * Runs on the main thread, as the system starts services and receivers there.
 */
public final class Fcm {

    /** The permission that Play services holds and that guards the app's c2dm receivers. */
    private static final String SEND = "com.google.android.c2dm.permission.SEND";

    private Fcm() {
    }

    /** Delivers the message to the device whose token it is; false when no device holds the token. */
    public static boolean send(String token, String from, String messageId, Map<String, String> data) {
        // Only this process's own token counts as a device, so a token held by another process's
        // app gets false here, where FCM would deliver to any device registered with it.
        if (token == null || !token.equals(FirebaseInstanceId.getInstance().getToken())) return false;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = message(FirebaseMessagingService.ACTION_MESSAGING_EVENT, from, messageId, data)
            .setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, 0)) {
            try {
                Class<?> type = Class.forName(info.serviceInfo.name);
                Intent start = new Intent(intent).setClassName(app, info.serviceInfo.name);
                // The message reaches the service at once, on the caller's thread, before send()
                // returns, and the service is destroyed right after; real FCM delivers
                // asynchronously.
                Robolectric.buildService(type.asSubclass(android.app.Service.class), start)
                    .create().startCommand(0, 1).destroy();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no service " + info.serviceInfo.name, e);
            }
        }
        return true;
    }

    /**
     * The c2dm RECEIVE broadcast of a message, from outside the app: as on a device, only the
     * receivers that are exported, with no permission or the one Play services holds, get it.
     */
    public static void broadcast(String from, String messageId, Map<String, String> data) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = message("com.google.android.c2dm.intent.RECEIVE", from, messageId, data)
            .setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            String permission = info.activityInfo.permission;
            if (info.activityInfo.exported && (permission == null || permission.equals(SEND))) {
                app.sendBroadcast(new Intent(intent).setClassName(app, info.activityInfo.name));
            }
        }
    }

    private static Intent message(String action, String from, String messageId, Map<String, String> data) {
        Intent intent = new Intent(action).putExtra("from", from).putExtra("google.message_id", messageId);
        for (Map.Entry<String, String> pair : data.entrySet()) intent.putExtra(pair.getKey(), pair.getValue());
        return intent;
    }
}
