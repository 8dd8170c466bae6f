/*
 * Receives Firebase Cloud Messaging callbacks and passes data messages on as a broadcast to
 * PushReceiver, but only when the sender matches the stored project ID. The payload map is sent as
 * one JSON string, with the FCM message ID beside it. A new token is stored as registration_id,
 * and send results are only logged before the base class handles them.
 */
package com.valtarel.sdk.push;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import apms.ApmsSettings;
import apms.ApmsLog;
import apms.ApmsStore;

import org.json.JSONObject;

public class FCMPushService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            ApmsLog.logDebug("FCM OnMessageReceived From : " + remoteMessage.getFrom());
            ApmsLog.logDebug("Message data payload: " + remoteMessage.getData());

            // Any exception in this block, such as one from a null stored project ID, is logged by
            // the catch below, and the message is then dropped.
            if ( ApmsSettings.getGcmProjectId(this).equals(remoteMessage.getFrom())) {
                Intent service = new Intent(getApplicationContext(), PushReceiver.class);
                service.setAction("com.google.android.fcm.intent.RECEIVE");
                service.addCategory(getApplication().getPackageName());
                // The whole data map is put under this key as a single JSON object string.
                service.putExtra("org.mosquitto.android.mqtt.MSG", new JSONObject(remoteMessage.getData()).toString());
                service.putExtra("message_id", remoteMessage.getMessageId());
                sendBroadcast(service);
            } else {
                ApmsLog.logError("No Match SenderID");
            }

        } catch (Exception e) {
            ApmsLog.logError(e.getMessage());
        }
    }

    @Override
    public void onMessageSent(String msgId) {
        ApmsLog.logError("onMessageSent() "+msgId);
        super.onMessageSent(msgId);
    }

    @Override
    public void onNewToken(String deviceToken) {
        super.onNewToken(deviceToken);
        // Stored under registration_id, overwriting the earlier token each time Firebase issues a
        // new one.
        ApmsStore.setConfigValue(getApplicationContext(), "registration_id", deviceToken);

        // the token itself is not written to the log
        ApmsLog.logDebug("onNewToken, registration ID updated");
    }

    @Override
    public void onSendError(String msgId, Exception exception) {

        // Logs the message ID and the exception text, then lets the base class handle the failure.
        ApmsLog.logError("onSendError() "+msgId+", "+exception.toString());
        super.onSendError(msgId, exception);
    }
}
