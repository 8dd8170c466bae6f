/*
 * Handles a push-click broadcast. It builds a PushMessage from the intent extras and saves its
 * messageId as push_msg_id. It then forwards the same extras in an explicit broadcast to the class
 * named by the noti_receiver_class property, using the action from noti_receiver.
 */
package com.valtarel.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import model.PushMessage;

import apms.ApmsLog;
import apms.ApmsStore;
import apms.ApmsProperties;

/**
 * 푸시 클릭 수신 Receiver 클래스
 *
 *
 */
public class ClickPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ApmsLog.logError("ClickPushReceiver!!!");
        Bundle extras = intent.getExtras();
        PushMessage message = new PushMessage(extras);

        // 푸시 메시지 ID 설정
        ApmsStore.setConfigValue(context, "push_msg_id", message.messageId);
        String noti_receive_action = ApmsProperties.getProperty(context, "noti_receiver");
        String noti_receive_class  = ApmsProperties.getProperty(context, "noti_receiver_class");
        Intent i = null;

        // No broadcast is sent when the class property is null or Class.forName cannot load that
        // class, though the message ID has already been saved above.
        if (noti_receive_class != null) {
            try {
                Class clazz = Class.forName(noti_receive_class);
                i = new Intent(context, clazz)
                        .putExtras(intent.getExtras());
                i.setAction(noti_receive_action);
            } catch (ClassNotFoundException e) {
                ApmsLog.logError(e.getMessage());
            }
        }
        if (i != null) {
            context.sendBroadcast(i);
        }

    }
}
