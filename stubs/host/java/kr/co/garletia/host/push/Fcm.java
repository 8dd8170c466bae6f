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
 * com.google.android.c2dm.intent.RECEIVE broadcast that the app's receivers registered for it get.
 * Runs on the main thread, as the system starts services and receivers there.
 */
public final class Fcm {

    private Fcm() {
    }

    /** Delivers the message to the device whose token it is; false when no device holds the token. */
    public static boolean send(String token, String from, String messageId, Map<String, String> data) {
        if (token == null || !token.equals(FirebaseInstanceId.getInstance().getToken())) return false;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = message(FirebaseMessagingService.ACTION_MESSAGING_EVENT, from, messageId, data)
            .setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, 0)) {
            try {
                Class<?> type = Class.forName(info.serviceInfo.name);
                Intent start = new Intent(intent).setClassName(app, info.serviceInfo.name);
                Robolectric.buildService(type.asSubclass(android.app.Service.class), start)
                    .create().startCommand(0, 1).destroy();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no service " + info.serviceInfo.name, e);
            }
        }
        return true;
    }

    /** The c2dm RECEIVE broadcast of a message, within the app's package. */
    public static void broadcast(String from, String messageId, Map<String, String> data) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(message("com.google.android.c2dm.intent.RECEIVE", from, messageId, data)
            .setPackage(app.getPackageName()));
    }

    private static Intent message(String action, String from, String messageId, Map<String, String> data) {
        Intent intent = new Intent(action).putExtra("from", from).putExtra("google.message_id", messageId);
        for (Map.Entry<String, String> pair : data.entrySet()) intent.putExtra(pair.getKey(), pair.getValue());
        return intent;
    }
}
