/*
 * Uploads locally stored tracking data on a timer and reports the end of a session. SENDER.START
 * registers an in-process alarm receiver and schedules a one-shot wake-up alarm. Each alarm runs
 * the visit, cart and purchase requests for every table that has rows, then schedules the next
 * alarm "sender_time" seconds later. SENDER.STOP, or any start command when config
 * "immediately_sender" is "Y", sends the session-end report when the track flag is "Y". Its
 * response cancels the alarm, unregisters the receiver and stops the service. The fields are set
 * in onCreate and shared by the alarm, upload and stop paths, which synchronized methods run one
 * at a time.
 */
package com.valtarel.sdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.legacy.content.WakefulBroadcastReceiver;

import request.CartRequest;
import app.push.device.PurchaseRequest;
import app.push.device.SessionEndTracker;
import app.push.device.VisitTracker;

import apms.ApmsLog;
import apms.ApmsSettings;
import apms.ApmsStore;

import api.ApiClient;

import app.storage.MessageDb;

import org.json.JSONObject;

public class DataSenderService extends Service {

    private Context context = null;
    private WakefulBroadcastReceiver alarmReceiver = null;
    private PendingIntent alarmIntent = null;
    private MessageDb database = null;

    private volatile boolean receiverRegistered = false;

    /**
     * startService can throw IllegalStateException when the app is not allowed to start services,
     * for example from the background on newer Android versions; it is logged instead.
     */
    public static void startSender(Context ctx) {
        Intent intent = new Intent(ctx, DataSenderService.class);
        intent.setAction("SENDER.START");
        try {
            ctx.startService(intent);
        } catch (IllegalStateException ise) {
            ApmsLog.logError(ise.getMessage());
        }
    }

    /**
     * The stop request is also delivered through startService, because onStartCommand is where the
     * action is read.
     */
    public static void stopSender(Context ctx) {
        Intent intent = new Intent(ctx, DataSenderService.class);
        intent.setAction("SENDER.STOP");
        try {
            ctx.startService(intent);
        } catch (IllegalStateException ise) {
            ApmsLog.logError(ise.getMessage());
        }
    }

    // Registering AlarmReceiver and scheduling the first alarm.
    public void registerAlarm() {
        ApmsLog.logVerbose("Register alarmreceiver to APMS Alarm APMS_ALARM");
        // "sender_time" is in seconds: "60" gives a 60000 ms alarm. A non-numeric value throws
        // here, and onStartCommand's catch handles it.
        int time = Integer.valueOf(ApmsStore.getConfigValue(context, "sender_time"));
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(alarmReceiver, new IntentFilter("APMS_ALARM"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before 13 the flag is not honoured: the app's own signature permission keeps other apps out.
            context.registerReceiver(alarmReceiver, new IntentFilter("APMS_ALARM"), context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent every time, so
        // the cancel in unregisterAlarm matches it. Newer Android versions require a mutability
        // flag.
        alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent("APMS_ALARM"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        scheduleAlarm(time * 1000);
        // Set only after registration and scheduling succeed; unregisterAlarm checks it before
        // unregistering.
        receiverRegistered = true;
    }

    public void unregisterAlarm() {
        // Be sure to cancel the alarm.
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent is null until registerAlarm has run, so there is nothing to cancel then.
        if (alarmIntent != null) {
            mgr.cancel(alarmIntent);
        }

        ApmsLog.logVerbose("Unregister alarmreceiver to APMS Alarm APMS_ALARM");
        if (receiverRegistered) {
            // Cleared before unregistering, so a second call skips the unregister. The catch
            // covers a receiver that the system no longer holds.
            receiverRegistered = false;
            try {
                context.unregisterReceiver(alarmReceiver);
            } catch (java.lang.IllegalArgumentException iae) {
                // ignore
            }
        }
    }


    // AlarmManager will setting
    //millis(milliseconds) added to currenttime
    public void scheduleAlarm(long millis) {
        long firstTime = System.currentTimeMillis();
        long systime = firstTime + millis;
        ApmsLog.logVerbose("Schedule next alarm at " + systime);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at a wall-clock time and wakes the device. The alarm fires once, so
        // each run must schedule the next. For example, now T with sender_time 60 gives T + 60000.
        mgr.set(AlarmManager.RTC_WAKEUP, systime, alarmIntent);
    }

    /**
     * Each table is checked on its own, and the requests' responses are ignored. The next alarm is
     * scheduled whatever the outcome, so polling continues until unregisterAlarm runs.
     */
    private synchronized void sendPendingData() {
        ApmsLog.logDebug("DB Data Count Check!!!");


        if(database.countRows("TBL_VISIT") > 0) {
            VisitTracker request = new VisitTracker(context);
            request.sendVisit("", new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String server_response, JSONObject json_response) {

                }
            });
        }

        if(database.countRows("TBL_CART") > 0) {
            CartRequest request = new CartRequest(context);
            request.send("", "", new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String server_response, JSONObject json_response) {
                }
            });
        }

        if(database.countRows("TBL_PURCHASE") > 0) {
            PurchaseRequest request = new PurchaseRequest(context);
            request.sendPurchase("", "", "", new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(String server_response, JSONObject json_response) {
                }
            });
        }

        int time = Integer.valueOf(ApmsStore.getConfigValue(context, "sender_time"));
        scheduleAlarm(time * 1000);
    }

    private synchronized void start() {
        registerAlarm();
    }

    private synchronized void uploadAndStop() {
        try {

            String send_trackFlag = ApmsSettings.getTrackFlag(context);
            // Any track flag other than "Y" sends nothing, and then the alarm and the service both
            // keep running.
            if ("Y".equals(send_trackFlag)) {
                SessionEndTracker uploadRequest = new SessionEndTracker(context);
                uploadRequest.reportSessionEnd(new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String server_response, JSONObject json_response) {
                        // Teardown waits for the server response, so the alarm keeps firing until
                        // the report completes.
                        unregisterAlarm();
                        stopSelf();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////
    // Class internal receiver/////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////
    class AlarmReceiver extends WakefulBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ApmsLog.logDebug("APMS Receive!!!");
            sendPendingData();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // Service event handlers//////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        database = MessageDb.getInstance(getApplicationContext());
        alarmReceiver = new AlarmReceiver();
    }

    /**
     * Never reached through onStartCommand, because that override does not call super.
     */
    @Override
    public void onStart(Intent intent, int startId) {

    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        ApmsLog.logVerbose("onStartCommand:" + flags + "," + startId + "," + intent);
        try {
            // "Y" takes precedence: the intent's action is not read at all and the service goes
            // straight to upload-and-stop.
            String immediatelySender = ApmsStore.getConfigValue(getApplicationContext(), "immediately_sender");
            if ("Y".equals(immediatelySender)) {
                uploadAndStop();
            } else {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("SENDER.START")) {
                        start();
                    } else if (action.equals("SENDER.STOP")) {
                        uploadAndStop();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // Sends the session-end report under the same track-flag rule before the service is
            // torn down.
            uploadAndStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
