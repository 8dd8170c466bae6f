/*
 * Handles broadcasts that start the MQTT push connection without going through the service. Only
 * "MQTT.FORCE_START" does any work. It reads the broker URL and user id from settings and, when a
 * user id exists, connects through MqttManager with a listener that only logs. The start, restart
 * and boot-completed actions are accepted but do nothing here. Other actions, empty actions and
 * null intents are only logged.
 */
package com.valtarel.sdk.push.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import apms.ApmsLog;
import apms.ApmsSettings;

import java.net.URI;

import util.Bootstrap;

public class RestartReceiver extends BroadcastReceiver {
    @Override
    public synchronized void onReceive(Context ctx, Intent intent) {

        if (intent != null) {
            String action = intent.getAction();
            // Runs for every non-null intent, before the action is checked.
            Bootstrap.init();

            if (!TextUtils.isEmpty(action)) {

                ApmsLog.logVerbose("Device build version: " + Build.VERSION.SDK_INT + ", Release version: " + Build.VERSION.RELEASE);

                if (action.equals("MQTT.FORCE_START")) {
                    ApmsLog.logVerbose("[ RestartReceiver ] action: ACTION_FORCE_START");

                    try {
                        URI serverUri = new URI(ApmsSettings.getMqttServerUrl(ctx));
                        String scheme = serverUri.getScheme();
                        String serverHost = serverUri.getHost();
                        // As in the service, URI.getPort gives -1 when the URL names no port.
                        int serverPort = serverUri.getPort();

                        String userId = ApmsSettings.getUserId(ctx);
                        // Without a stored user id there is no client id or login name, so no
                        // connection is attempted.
                        if(!TextUtils.isEmpty(userId)) {
                            MqttManager.getOrCreate(ctx)
                                    .connect(userId, scheme, serverHost, serverPort)
                                    .connectWithListener(new MqttManager.FinishListener() {
                                        @Override
                                        public void onFinish() {
                                            ApmsLog.logVerbose("[ Binder finish ]");
                                        }
                                    });
                        }
                    } catch (Exception e) {
                        ApmsLog.logError("Receiver error(mqtt) " + e.getMessage());
                    }
                }
                else if (action.equals("MQTT.START") || action.equals("MQTT.RESTART") || action.equals("android.intent.action.BOOT_COMPLETED")) {


                } else {
                    ApmsLog.logInfo("[ RestartReceiver ] not support action: " + action);
                }
            } else {
                ApmsLog.logInfo("[ RestartReceiver ] intent action is empty");
            }

        } else {
            ApmsLog.logInfo("[ RestartReceiver ] intent is null");
        }

    }
}
