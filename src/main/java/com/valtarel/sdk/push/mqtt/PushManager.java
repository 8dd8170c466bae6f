/*
 * Rebroadcasts push message text to the SDK's PushReceiver, choosing the intent action by the
 * message's source.
 */
package com.valtarel.sdk.push.mqtt;

import android.content.Context;
import android.content.Intent;

import com.valtarel.sdk.push.PushReceiver;

import apms.ApmsLog;

/**
 * Hands a push message that arrived as JSON text to PushReceiver, which reads it from the
 * "org.mosquitto.android.mqtt.MSG" extra and shows it: a private-server (MQTT) message under the
 * MSGRECVD action, an FCM one under FCM's RECEIVE action.
 */
public class PushManager {

    public static void generateNotification(Context context, String message, boolean fromFcm) {
        ApmsLog.logDebug("generateNotification fromFcm:" + fromFcm);
        // The component is named, so the broadcast goes only to PushReceiver, whatever the action
        // is.
        Intent intent = new Intent(context, PushReceiver.class);
        intent.setAction(fromFcm ? "com.google.android.fcm.intent.RECEIVE" : "org.mosquitto.android.mqtt.MSGRECVD");
        intent.addCategory(context.getPackageName());
        // The message is passed as given, without parsing.
        intent.putExtra("org.mosquitto.android.mqtt.MSG", message);
        context.sendBroadcast(intent);
    }
}
