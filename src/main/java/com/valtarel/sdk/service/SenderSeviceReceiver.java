/*
 * Forwards SENDER.START and SENDER.STOP broadcasts to DataSenderService, but only when config
 * "immediately_sender" is "N". Any other value, a missing action or any other action is ignored.
 */
package com.valtarel.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import apms.ApmsLog;
import apms.ApmsStore;

public class SenderSeviceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ApmsLog.logVerbose("onReceive() " + intent);
        String immediatelySender = ApmsStore.getConfigValue(context, "immediately_sender");
        // When the value is "Y", the service is started through its own entry points instead.
        if ("N".equals(immediatelySender)) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("SENDER.START")) {
                    // The application context is passed, so the start does not use the receiver's
                    // context.
                    DataSenderService.startSender(context.getApplicationContext());
                } else if (action.equals("SENDER.STOP")) {
                    DataSenderService.stopSender(context.getApplicationContext());
                }
            }
        }
    }
}
