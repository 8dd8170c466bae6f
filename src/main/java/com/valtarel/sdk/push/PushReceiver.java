/*
 * Receives push broadcasts from FCM and from a private MQTT channel. It turns them into status-bar
 * notifications, optional popups and launcher badge updates, and it also handles the click and
 * dismiss callbacks of the notifications it posts. onReceive copies MQTT JSON into intent extras
 * and routes badge actions; every other intent goes through showPushIfAllowed, which applies quiet
 * hours, may download an image and then calls processPushMessage. processPushMessage relays the
 * raw extras to the app, drops duplicate message ids through MessageDb, and calls showNotification
 * and showPopup. The image bitmap, image flag, wake lock and badge preferences are instance fields
 * written early in this chain and read later, so the call order matters.
 */
package com.valtarel.sdk.push;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.valtarel.sdk.push.mqtt.RestartReceiver;

import model.MessageRecord;
import model.PushMessage;

import apms.ApmsSettings;
import apms.ApmsLog;
import apms.ApmsStore;
import apms.DateUtils;
import apms.DeviceInfo;
import apms.PrefsHelper;
import apms.ApmsProperties;
import apms.StringUtil;

import cache.LruBitmapCache;
import app.storage.MessageDb;
import network.RequestManager;
import request.ImageRequestQueue;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * APMS FCM PushReceiver Class
 * <p>
 * 푸시 메시지 receiver 클래스
 * </p>
 */
@SuppressLint({"InvalidWakeLockTag", "NewApi", "InlinedApi"})
public class PushReceiver extends BroadcastReceiver {
    // Runs the delayed wake-lock release. The no-argument constructor binds it to the looper of
    // the thread that creates the receiver.
    public final Handler handler = new Handler();
    // Preferences that hold the badge count and the dismiss-burst counters. The field is
    // reassigned at the start of every onReceive, and helpers that read it directly
    // (clearBadgeAndNotifications and the notification builders) rely on that having happened
    // first in the same call.
    public PrefsHelper badgePrefs;

    // Set by the image download callback just before processPushMessage runs; showNotification
    // reads it to choose between the big-picture and the text layout.
    public boolean imagePushEnabled = false;
    // Bitmap delivered by the image download; only showImageNotification reads it.
    public Bitmap pushImage;

    // Kept as fields so releaseWakeLockTask can reach the lock acquired in processPushMessage;
    // each screen wake replaces the previous reference.
    public PowerManager powerManager;
    public PowerManager.WakeLock wakeLock;

    // Posted 30 seconds after a screen wake. The isHeld check makes it do nothing when the lock
    // was never acquired, because the screen was already on, or when it was already released.
    public final Runnable releaseWakeLockTask = new Runnable() {
        @Override
        public void run() {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release(); // 잠금 해제
            }
        }
    };

    // Relays the message to the app, then either treats it as a bare MQTT wake signal or stores
    // and shows it once. The extras are broadcast before any validation, so the app sees every
    // message, including incomplete and duplicate ones. It is synchronized with the other entry
    // points because it reads imagePushEnabled and pushImage, which showPushIfAllowed's callbacks
    // set.
    public final synchronized void processPushMessage(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        PushMessage pushMessage = new PushMessage(bundle);

        ApmsLog.logDebug("onMessage pushMsg : " + pushMessage);

        // An app can name its own receiver class. When one is set, the relay is an explicit intent
        // to that class; otherwise it is an implicit action limited to this package.
        String pushReceiverClass = ApmsProperties.getProperty(context,
                "push_receiver_class");
        ApmsLog.logDebug("PRO_PUSH_RECEIVER_CLASS " + pushReceiverClass);

        Intent newIntent = null;

        if (pushReceiverClass != null) {
            try {
                Class receiverClass = Class.forName(pushReceiverClass);
                newIntent = new Intent(context, receiverClass);
                newIntent.putExtras(bundle);
                newIntent.setAction("com.valtarel.sdk.push");
            } catch (ClassNotFoundException e) {
                // An unknown class name is only logged. newIntent stays null, so the
                // package-limited implicit relay below is used instead.
                ApmsLog.logError(e.getMessage());
            }
        }

        if (newIntent == null) {
            newIntent = new Intent("com.valtarel.sdk.push");
            newIntent.putExtras(bundle);
            newIntent.setPackage(context.getPackageName());
        }

        if (newIntent != null) {
            // The package name is also added as a category, so a receiver's intent filter must
            // declare that category to match.
            newIntent.addCategory(context.getPackageName());
            context.sendBroadcast(newIntent);
        }

        // A message missing any of id, title, body or type is never displayed. On a device that
        // uses the private MQTT server, such a message is read as a prompt to restart the
        // connection.
        if (StringUtil.isEmpty(pushMessage.messageId)
                || StringUtil.isEmpty(pushMessage.notiTitle)
                || StringUtil.isEmpty(pushMessage.notiMsg)
                || StringUtil.isEmpty(pushMessage.type)) {

            ApmsLog.logDebug("msgId or notiTitle or notiMsg or msgType is null");

            if ("Y".equals(ApmsSettings.getPrivateFlag(context))
                    && "Y".equals(ApmsSettings.getMqttFlag(context))) {

                // The screen is woken only if it is off. The lock is then released 30000 ms later
                // by releaseWakeLockTask.
                if ("Y".equals(ApmsProperties.getProperty(
                        context, "screen_wakeup_flag"))) {

                    powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:mywakelocktag");

                    if (!powerManager.isScreenOn()) {
                        wakeLock.acquire();
                        handler.postDelayed(releaseWakeLockTask, 30000L);
                    }
                }

                // Explicit broadcast to RestartReceiver with the MQTT.FORCE_START action, so the
                // MQTT connection gets started again.
                Intent restartIntent = new Intent(context, RestartReceiver.class);
                restartIntent.setAction("MQTT.FORCE_START");
                context.sendBroadcast(restartIntent);
            }

        } else {
            // Duplicates are detected by message id. A message already stored is logged and
            // dropped, so the same id arriving over both FCM and MQTT is shown only once.
            MessageDb messageDb = MessageDb.getInstance(context);
            MessageRecord messageRecord = messageDb.selectMessage(pushMessage.messageId);

            if (messageRecord == null || !messageRecord.msgId.equals(pushMessage.messageId)) {
                ApmsLog.logDebug("msg inserted");

                // New records start unread, not deleted, with status 0 and a fixed expireDate
                // string. The record is stored before the notification flags are checked, so a
                // message suppressed by those flags still counts as received and will not be shown
                // later.
                messageRecord = new MessageRecord();
                messageRecord.readYn = "N";
                messageRecord.delYn = "N";
                messageRecord.expireDate = "999999";
                messageRecord.status = "0";
                messageRecord.msgId = pushMessage.messageId;

                messageDb.insertMessageRecord(messageRecord);

                ApmsLog.logDebug("NOTI FLAG : " + ApmsStore.getConfigValue(context, "noti_flag"));

                // Either the general notification flag or the marketing flag allows display. When
                // neither is Y, nothing is posted and no popup opens.
                if ("Y".equals(ApmsStore.getConfigValue(context, "noti_flag"))
                        || "Y".equals(ApmsStore.getConfigValue(context, "mkt_flag"))) {

                    if ("Y".equals(ApmsProperties.getProperty(
                            context, "screen_wakeup_flag"))) {

                        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:tag");

                        if (!powerManager.isScreenOn()) {
                            wakeLock.acquire();
                            handler.postDelayed(releaseWakeLockTask, 30000L);
                        }
                    }

                    ApmsLog.logDebug("version code :" + Build.VERSION.SDK_INT);

                    // Which layout is used depends on imagePushEnabled, which the image callback
                    // set earlier in this chain.
                    showNotification(context, bundle);

                    ApmsLog.logDebug("ALERT FLAG : " + ApmsStore.getConfigValue(context, "alert_flag"));
                    ApmsLog.logDebug("NOT POPUP FLAG : " + pushMessage.popupFlag);

                    // The popup needs both the message's own popupFlag and the user's alert flag
                    // to be Y; either one alone is not enough.
                    if ("Y".equals(pushMessage.popupFlag)
                            && "Y".equals(ApmsStore.getConfigValue(context, "alert_flag"))) {

                        showPopup(context, bundle);
                    }
                }
            } else {
                ApmsLog.logDebug("already exist msg");
            }
        }
    }

    /**
     * 푸시 메시지 처리
     *
     * @param context 애플리케이션의 컨텍스트
     * @param intent  푸시 메시지의 내용을 포함한 Intent
     */
    public final synchronized void showPushIfAllowed(Context context, Intent intent) {
        // Quiet hours are stored as HHmm strings. The check is skipped when either value is empty
        // or the two are equal; for example, start 0900 with end 0900 leaves every push allowed.
        String start = ApmsStore.getConfigValue(context, "etq_start");
        String end = ApmsStore.getConfigValue(context, "etq_end");

        Boolean allowed = Boolean.TRUE;
        if (!StringUtil.isEmpty(start) && !StringUtil.isEmpty(end) && !start.equals(end)) {
            // Integer.valueOf inside isInAutoPushWindow throws NumberFormatException for
            // non-numeric values, and nothing in this method catches it.
            allowed = isInAutoPushWindow(start, end);
        }

        ApmsLog.logDebug("Auto Push Cancel : " + allowed);
        if (!allowed) {
            return;
        }

        Bundle bundle = intent.getExtras();

        // Image pushes download the picture first and only then call processPushMessage from the
        // Volley callback. The message is therefore relayed, stored and shown only after the
        // download finishes or fails.
        if (isImagePush(bundle)) {
            try {
                ImageRequestQueue requestQueue = RequestManager.getInstance().getRequestQueue();
                // Clearing the queue's cache forces a fresh network fetch of the image URL instead
                // of a cached response.
                requestQueue.getCache().clear();
                // A new LruBitmapCache is created on every call, so no decoded bitmap is reused in
                // memory between pushes.
                new ImageLoader(
                        requestQueue,
                        new LruBitmapCache()
                ).get(
                        intent.getStringExtra("notiImg"),
                        new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                if (response == null) {
                                    ApmsLog.logError("response is null");
                                    return;
                                }

                                // Volley's ImageLoader calls onResponse at once with an empty
                                // container when the bitmap is not cached yet. Returning here
                                // skips that first call, so processPushMessage runs once, when the
                                // real bitmap arrives.
                                if (response.getBitmap() == null) {
                                    ApmsLog.logError("bitmap is null");
                                    return;
                                }

                                // Both fields are set before processPushMessage runs, so
                                // showNotification takes the big-picture path and uses this
                                // bitmap.
                                imagePushEnabled = true;
                                pushImage = response.getBitmap();

                                ApmsLog.logDebug("imageWidth:" + pushImage.getWidth());
                                processPushMessage(
                                        context,
                                        intent
                                );
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ApmsLog.logError("onErrorResponse:" + error.getMessage());
                                // A failed download still delivers the message, as a text
                                // notification.
                                imagePushEnabled = false;

                                processPushMessage(
                                        context,
                                        intent
                                );
                            }
                        });
            } catch (Exception e) {
                ApmsLog.logError(e.getMessage());
                // Any exception while setting up the request falls back to processing at once,
                // without waiting for the image.
                processPushMessage(context, intent);
            }
        } else {
            processPushMessage(context, intent);
        }
    }

    /**
     * 현재 시간이 자동 푸시 수신 가능 시간 범위 내에 있는지 확인합니다.
     *
     * @param start 자동 푸시 거부 시작 시간 (HHmm 형식)
     * @param end   자동 푸시 거부 종료 시간 (HHmm 형식)
     * @return 자동 푸시를 처리할 수 있는 시간인 경우 true, 그렇지 않으면 false
     */
    public final boolean isInAutoPushWindow(String start, String end) {
        // Times are compared as HHmm integers, so 09:30 parses to 930 and 22:00 to 2200; parsing
        // drops the leading zero.
        int startInt = Integer.valueOf(start);
        int endInt = Integer.valueOf(end);
        int nowInt = Integer.valueOf(DateUtils.getCurrentHourMinute());

        // When start is not below end, the window wraps past midnight and the final return is true
        // only from end through start inclusive. With start 2200 and end 600, a current time of
        // 600, 1200 or 2200 gives true, while 2330 or 300 gives false.
        ApmsLog.logError(startInt + ", " + endInt + ", " + nowInt);

        // start < end인 경우: 하루 안의 구간 (ex: 09:00~16:00)
        if (startInt < endInt) {
            // Same-day window: true only outside [start, end]. With start 900 and end 1600, a
            // current time of 800 or 1700 gives true, while anything from 900 through 1600
            // inclusive gives false.
            return startInt > nowInt || endInt < nowInt;
        }

        // start > end인 경우: 하루를 넘는 구간 (ex: 22:00~06:00)
        return endInt <= nowInt && startInt >= nowInt;
    }

    /**
     * 이미지 푸시 여부 확인
     *
     * @param bundle 푸시 메시지 데이터
     * @return 이미지 푸시 여부
     */
    public final boolean isImagePush(Bundle bundle) {
        boolean isImagePush = false;
        try {

            // Images are only used when DeviceInfo.isEnabled() holds. Otherwise the thrown
            // exception goes to the catch and the method returns false.
            if (!DeviceInfo.isEnabled()) throw new Exception("wrong os version");

            String notiImg = bundle.getString("notiImg");

            ApmsLog.logDebug("notiImg:" + notiImg);

            // Any value containing "http" anywhere counts as an image URL. Null, empty or other
            // values throw into the catch, so the result stays false.
            if (notiImg == null || "".equals(notiImg) || notiImg.indexOf("http") == -1) {
                throw new Exception("no image type");
            }

            isImagePush = true;

        } catch (Exception e) {
            ApmsLog.logError("isImagePush:" + e.getMessage());
        }

        return isImagePush;
    }

    /**
     * 어플리케이션 포그라운드 유무
     *
     * @return true - 포그라운드, false - 백그라운드 상태
     */
    public final boolean isAppInForeground(Context context) {
        boolean isInForeground = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        // A locked keyguard always counts as not in foreground, so foreground-only popups never
        // open over the lock screen. API 28 and later use isKeyguardLocked; older versions use
        // inKeyguardRestrictedInputMode.
        if (Build.VERSION.SDK_INT >= 28) {
            if (keyguardManager.isKeyguardLocked()) {
                ApmsLog.logVerbose("screen is locked");
                return false;
            } else {
                ApmsLog.logVerbose("screen is unlocked");
            }
        } else {
            if (keyguardManager.inKeyguardRestrictedInputMode()) {
                ApmsLog.logVerbose("screen is locked");
                return false;
            } else {
                ApmsLog.logVerbose("screen is unlocked");
            }
        }

        // processState is read from RunningAppProcessInfo by reflection. If the lookup fails, the
        // field reference stays null.
        Field processStateField = null;
        try {
            processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (NoSuchFieldException e) {
            ApmsLog.logError(e.getMessage());
        }

        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo foregroundProcess = null;

        // The first process that is both IMPORTANCE_FOREGROUND and in processState 2 is taken, and
        // its process name is used as the top component.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // 현재 포그라운드에 있는 앱의 프로세스인지 확인
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                Integer state = null;
                try {
                    state = processStateField.getInt(process);
                } catch (IllegalAccessException e) {
                    ApmsLog.logError(e.getMessage());
                } catch (IllegalArgumentException e) {
                    ApmsLog.logError(e.getMessage());
                }
                // processState 2: 최상단(TOP) 프로세스
                if (state != null && state == 2) {
                    foregroundProcess = process;
                    break;
                }
            }
        }

        String componentName = foregroundProcess.processName;

        ApmsLog.logError("TOP Activity : " + componentName);
        // With push_popup_showing_flag Y, home-screen and lock-screen style apps and a few named
        // packages also count as foreground, so the popup can appear over them. Otherwise only
        // this app's own process name counts. launcher and locker match as substrings of the
        // lowercased name; the other names must match exactly.
        if ("Y".equals(ApmsProperties.getProperty(context, "push_popup_showing_flag"))) {
            if (componentName.toLowerCase().indexOf("launcher") != -1 ||
                    componentName.toLowerCase().indexOf("locker") != -1 ||
                    componentName.equals("com.google.android.googlequicksearchbox") ||
                    componentName.equals("com.cashslide") ||
                    componentName.equals("com.kakao.home") ||
                    componentName.equals(context.getPackageName())) {
                isInForeground = true;
            }
        } else {
            if (componentName.equals(context.getPackageName())) {
                isInForeground = true;
            }
        }
        return isInForeground;
    }

    // Builds the PendingIntent that brings a notification click (type 2) or dismiss (type 1) back
    // to this receiver, with the badge-update action and the full message extras. The request code
    // is the hash of the message id plus the type: id "abc" gives "abc2" for click and "abc1" for
    // dismiss. The two intents of one message, and the intents of different messages, therefore do
    // not overwrite each other under FLAG_UPDATE_CURRENT. A missing id becomes the text "null" in
    // that string.
    public final PendingIntent buildActionIntent(
            Context context,
            Bundle bundle,
            int type) {

        Intent actionIntent = new Intent(context, PushReceiver.class);
        actionIntent.setAction("pushreceiver.badge.update");
        actionIntent.putExtras(bundle);
        actionIntent.putExtra("pushreceiver.badge.update.type", type);

        return PendingIntent.getBroadcast(
                context,
                (bundle.getString("i") + type).hashCode(),
                actionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * PushReceiver Constructor
     */
    public PushReceiver() {
    }

    /**
     * 메시지를 수신했을 때 수행할 동작 정의
     *
     * @param context 애플리케이션의 컨텍스트
     * @param intent  메시지의 내용을 포함한 Intent
     */
    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        ApmsLog.logDebug("onReceive() -> " + intent.toString());

        // Recreated on every broadcast, so every helper in this call sees preferences bound to the
        // current context.
        badgePrefs = new PrefsHelper(context);

        // Registration broadcasts carry no message and are ignored.
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION"))
            return;

        String msg = "";
        try {
            // MQTT deliveries carry their payload as a JSON string in this extra. Each known key
            // is copied into an extra of the same name, so later steps read MQTT and FCM messages
            // from the extras in the same way. If the extra cannot be parsed as JSON, the catch
            // leaves the intent as it came.
            msg = intent.getStringExtra("org.mosquitto.android.mqtt.MSG");
            ApmsLog.logDebug("onReceive() action : " + intent.getAction() + " message : " + msg);

            JSONObject mqttMsg = new JSONObject(msg);

            if (mqttMsg.has("i")) {
                intent.putExtra("i", mqttMsg.getString("i"));
            }
            if (mqttMsg.has("notiTitle")) {
                intent.putExtra("notiTitle", mqttMsg.getString("notiTitle"));
            }
            if (mqttMsg.has("t")) {
                intent.putExtra("t", mqttMsg.getString("t"));
            }
            if (mqttMsg.has("notiMsg")) {
                intent.putExtra("notiMsg", mqttMsg.getString("notiMsg"));
            }
            if (mqttMsg.has("message")) {
                intent.putExtra("message", mqttMsg.getString("message"));
            }
            if (mqttMsg.has("sound")) {
                intent.putExtra("sound", mqttMsg.getString("sound"));
            }
            if (mqttMsg.has("notiImg")) {
                intent.putExtra("notiImg", mqttMsg.getString("notiImg"));
            }
            // Customize field
            if (mqttMsg.has("d")) {
                intent.putExtra("d", mqttMsg.getString("d"));
            }

            // Notification Popup Show flag
            if (mqttMsg.has("popupFlag")) {
                intent.putExtra("popupFlag", mqttMsg.getString("popupFlag"));
            }
        } catch (Exception e) {
            ApmsLog.logError(e.getMessage());
        }

        // Updates the badge count when a notification is clicked or dismissed.
        if (intent.getAction().equals("pushreceiver.badge.update")) {

            // The type comes from buildActionIntent: 1 means dismiss and 2 means click. Any other
            // value, including the default 0, falls through the switch and does nothing.
            int type = intent.getIntExtra(
                    "pushreceiver.badge.update.type",
                    0);

            switch (type) {
                case 1: {// case dismiss
                    // Dismiss bursts are throttled with two preferences: the start time of the
                    // current 5-second window and the number of dismisses counted in it.
                    long recentRcvdTime = badgePrefs.getLong(
                            "pushreceiver.badge.update.time");

                    long currRcvdTime = new Date().getTime();

                    int countInTime = badgePrefs.getInt(
                            "pushreceiver.badge.update.countInTime");

                    // A zero time means no window is open yet, so one is opened now, this dismiss
                    // is counted and the badge is decremented once.
                    if (recentRcvdTime == 0) {
                        badgePrefs.putLong("pushreceiver.badge.update.time", currRcvdTime);
                        badgePrefs.putInt("pushreceiver.badge.update.countInTime", ++countInTime);

                        decrementBadgeCount(context, badgePrefs);
                    } else {
                        // This branch handles a dismiss inside 5000 ms of the window start. The
                        // start time is not moved here, so the window is measured from its first
                        // dismiss. Once more than 45 dismisses have been counted, the badge is
                        // zeroed at once and a new window starts with count 0, as when many
                        // notifications are cleared together. Otherwise each dismiss decrements by
                        // one and adds one to the count.
                        if (currRcvdTime - recentRcvdTime < 5000) {
                            if (countInTime > 45) {
                                resetBadgeCount(context, badgePrefs);

                                badgePrefs.putLong("pushreceiver.badge.update.time", currRcvdTime);
                                badgePrefs.putInt("pushreceiver.badge.update.countInTime", 0);

                            } else {
                                decrementBadgeCount(context, badgePrefs);

                                badgePrefs.putInt("pushreceiver.badge.update.countInTime", ++countInTime);

                            }
                        } else {
                            // The window has expired. This dismiss decrements the badge, and a
                            // fresh window starts at the current time with count 0.
                            decrementBadgeCount(context, badgePrefs);

                            badgePrefs.putLong("pushreceiver.badge.update.time", currRcvdTime);
                            badgePrefs.putInt("pushreceiver.badge.update.countInTime", 0);
                        }
                    }
                    break;
                }
                case 2: {// case click
                    Bundle bundle = intent.getExtras();
                    // A click is relayed to the app's notification receiver before the badge is
                    // lowered.
                    broadcastToNotiReceiver(context, bundle);
                    decrementBadgeCount(context, badgePrefs);
                    break;
                }
            }


        } else if ("pushreceiver.badge.go.back".equals(intent.getAction())) {
            // The go-back action cancels every notification and zeroes the badge.
            clearBadgeAndNotifications(context);
        } else if (intent.getAction().equals("org.mosquitto.android.mqtt.MSGRECVD")) {
            ApmsLog.logDebug("onReceive:receive from private server");
            // MQTT, FCM and any other action all go through the same quiet-hour and image
            // handling. The separate branches differ only in what they log.
            showPushIfAllowed(context, intent);
        } else if (intent.getAction().equals("com.google.android.fcm.intent.RECEIVE")) {
            ApmsLog.logDebug("onReceive:receive from FCM(GCM)");
            showPushIfAllowed(context, intent);
        } else {
            showPushIfAllowed(context, intent);
        }
    }

    /**
     * 브로드캐스트를 통한 알림 수신 확인
     *
     * @param context 실행 환경 정보를 제공하는 컨텍스트
     * @param bundle  푸시 메시지 데이터
     */
    public final void broadcastToNotiReceiver(
            Context context,
            Bundle bundle) {

        Intent openIntent = null;
        // The action of the click relay comes from a property. Without noti_receiver, the action
        // defaults to com.valtarel.sdk.notification.
        String notiReceiverAction = ApmsProperties.getProperty(
                context,
                "noti_receiver");

        if (notiReceiverAction == null) {
            notiReceiverAction = "com.valtarel.sdk.notification";
        }

        String pushReceiverClass = ApmsProperties.getProperty(
                context,
                "noti_receiver_class");

        // A configured class gives an explicit intent. An unknown class name is logged, and the
        // code falls through to the package-limited implicit broadcast below.
        if (pushReceiverClass != null) {
            ApmsLog.logDebug("PRO_NOTI_RECEIVER_CLASS " + pushReceiverClass);

            try {
                Class receiverClass = Class.forName(pushReceiverClass);
                openIntent = new Intent(context, receiverClass);
                openIntent.putExtras(bundle);
                openIntent.setAction(notiReceiverAction);
            } catch (ClassNotFoundException e) {
                ApmsLog.logError(e.getMessage());
            }
        }

        if (openIntent == null) {
            ApmsLog.logVerbose("innerIntent == null");
            openIntent = new Intent(notiReceiverAction);
            openIntent.putExtras(bundle);
            openIntent.setPackage(context.getPackageName());
        }

        ApmsLog.logDebug("broadcastToPushNotiReceiver " + openIntent.toString());
        context.sendBroadcast(openIntent);
    }

    /**
     * Badge count 카운트 리셋
     *
     * @param context 실행 환경 정보를 제공하는 컨텍스트
     * @param prefs   환경 설정 데이터를 다루기 위한 유틸리티 메소드의 집합
     */
    public final void resetBadgeCount(
            Context context,
            PrefsHelper prefs) {

        // Unlike the increment and decrement methods, this writes 0 on every API level before the
        // badge is updated.
        prefs.putInt("pref_badge_count", 0);
        updateBadgeCount(context, null, 0);
    }

    // Makes sure a channel matching the current badge, sound and vibration settings exists, and
    // returns the id the notification must use. A missing channel is created under the given id.
    // An existing channel whose settings differ is replaced: every channel and group of the app is
    // deleted, a new channel is created under the next numeric id, and that id is stored as
    // noti_channel_id. A new id is needed because an app cannot change a channel's sound or
    // vibration once the channel exists. Callers only use this above API 25.
    public final String prepareNotificationChannel(Context context, NotificationManager mNotificationManager, String channel) {
        android.app.NotificationChannel notificationChannel = null;

        notificationChannel = mNotificationManager.getNotificationChannel(channel);

        // The desired state comes from three sources: badge from app properties, sound and
        // vibration from stored user flags. Each is true only for the value Y.
        boolean isShowBadge = "Y".equals(ApmsProperties.getProperty(context, "noti_o_badge"));
        boolean isPlaySound = "Y".equals(ApmsStore.getConfigValue(context, "ring_flag"));
        boolean isEnableVibe = "Y".equals(ApmsStore.getConfigValue(context, "vibe_flag"));
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();

        ApmsLog.logVerbose("AppSetting isShowBadge " + ApmsProperties.getProperty(context, "noti_o_badge")
                + " isPlaySound " + ApmsStore.getConfigValue(context, "ring_flag")
                + " isEnableVibe " + ApmsStore.getConfigValue(context, "vibe_flag")
                + " isGroup " + ApmsProperties.getProperty(context, "noti_group_flag"));

        // null일때는 최초 한번만 실행 됨
        if (notificationChannel == null) {
            ApmsLog.logVerbose("notification initialized");
            CharSequence name = ApmsSettings.getAppName(context);

            // HIGH importance lets the channel make sound and show heads-up notifications. PUBLIC
            // lock screen visibility shows the full content on the lock screen.
            notificationChannel = new NotificationChannel(channel, name, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(isShowBadge);
            notificationChannel.enableVibration(isEnableVibe);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(1);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            if (isEnableVibe) {
                // Pattern values alternate off and on durations in milliseconds, starting with a
                // delay: wait 1000, then vibrate 1000.
                notificationChannel.setVibrationPattern(new long[]{1000, 1000});
            }

            if (isPlaySound) {
                Uri notiSound = null;
                try {
                    // A positive raw resource id becomes an android.resource URI. Zero or less, or
                    // any exception from the lookup, falls back to the default notification
                    // ringtone.
                    int notiSoundId = ApmsSettings.getNotiSoundId(context);

                    if (notiSoundId > 0) {
                        notiSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSoundId);
                        ApmsLog.logVerbose("notiSound " + notiSoundId + " uri " + String.valueOf(notiSound.toString()));
                    } else {
                        throw new Exception("default ringtone is set");
                    }
                } catch (Exception e) {
                    notiSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ApmsLog.logError(e.getMessage());
                }
                AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                notificationChannel.setSound(notiSound, audioAttributes);
                ApmsLog.logVerbose("setChannelSound ring with initialize notichannel");
            } else {
                // Sound-off is set explicitly with null, because a new channel would otherwise get
                // the system default sound.
                notificationChannel.setSound(null, null);
                ApmsLog.logVerbose("setChannelSound muted with initialize notichannel");
            }

            mNotificationManager.createNotificationChannel(notificationChannel);
        } else {
            ApmsLog.logVerbose("notification is exist");
            // These are the channel's current settings, as the user or system left them. Sound
            // counts as on whenever the channel has any sound URI, whichever URI it is.
            boolean isCurrentShowBadge = notificationChannel.canShowBadge();
            boolean isCurrentPlaySound = false;
            boolean isCurrentEnableVibe = notificationChannel.shouldVibrate();

            if (notificationChannel.getSound() != null) {
                Uri notiSound = null;
                int notiSoundId = ApmsSettings.getNotiSoundId(context);

                if (notiSoundId > 0) {
                    notiSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSoundId);
                } else {
                    notiSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }
                ApmsLog.logVerbose("channel : " + notificationChannel.getSound().toString() + " set : " + notiSound.toString());
                notificationChannel.getSound().toString().equals(notiSound.toString());
                // 채널에 사운드가 설정되어 있으면 사운드 재생으로 간주
                isCurrentPlaySound = true;
            }

            ApmsLog.logVerbose("ChannelSetting isShowBadge " + (isCurrentShowBadge ? "Y" : "N")
                    + " isPlaySound " + (isCurrentPlaySound ? "Y" : "N")
                    + " isEnableVibe " + (isCurrentEnableVibe ? "Y" : "N")
            );

            // A difference in any one of badge, sound or vibration triggers the rebuild.
            if (isShowBadge != isCurrentShowBadge
                    || isPlaySound != isCurrentPlaySound
                    || isEnableVibe != isCurrentEnableVibe) {
                ApmsLog.logVerbose("notification setting is not matched");
                List<android.app.NotificationChannel> channels = mNotificationManager.getNotificationChannels();

                // 기존 실행중인 채널들 설정 시도 전에 모두 삭제 시도
                for (android.app.NotificationChannel spChn : channels) {
                    // Every channel and group of the app is deleted, not just the one that no
                    // longer matches.
                    mNotificationManager.deleteNotificationChannel(spChn.getId());
                }

                // 채널 그룹도 모두 삭제 시도
                List<NotificationChannelGroup> groups = mNotificationManager.getNotificationChannelGroups();
                for (NotificationChannelGroup spgp : groups) {
                    mNotificationManager.deleteNotificationChannelGroup(spgp.getId());
                }

                String currentChannel = channel;
                int currentIntChannel = 0;
                try {
                    // A non-numeric id parses as 0, so the next id is "1"; the id "3" becomes "4".
                    currentIntChannel = Integer.parseInt(currentChannel);
                } catch (Exception e) {
                    ApmsLog.logVerbose("currentChannel parsing " + e.getMessage());
                }
                currentIntChannel++;
                String newchannelString = "" + currentIntChannel;
                ApmsLog.logVerbose("newchannelString : " + newchannelString);
                CharSequence name = ApmsSettings.getAppName(context);

                // 새 채널 ID로 채널 재생성
                notificationChannel = new NotificationChannel(newchannelString, name, NotificationManager.IMPORTANCE_HIGH);

                notificationChannel.enableLights(true);
                notificationChannel.setShowBadge(isShowBadge);
                notificationChannel.enableVibration(isEnableVibe);
                notificationChannel.setLightColor(1);
                notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                if (isEnableVibe) {
                    notificationChannel.setVibrationPattern(new long[]{1000, 1000});
                }

                if (isPlaySound) {
                    Uri notiSound = null;
                    try {
                        int notiSoundId = ApmsSettings.getNotiSoundId(context);

                        if (notiSoundId > 0) {
                            notiSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSoundId);
                            ApmsLog.logVerbose("notiSound " + notiSoundId + " uri " + String.valueOf(notiSound.toString()));
                        } else {
                            throw new Exception("default ringtone is set");
                        }
                    } catch (Exception e) {
                        notiSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        ApmsLog.logError(e.getMessage());
                    }
                    AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                    notificationChannel.setSound(notiSound, audioAttributes);
                    ApmsLog.logVerbose("setChannelSound ring with initialize notichannel");
                } else {
                    notificationChannel.setSound(null, null);
                    ApmsLog.logVerbose("setChannelSound muted with initialize notichannel");
                }

                // The new id is saved so later notifications and updateGroupSummary read it from
                // noti_channel_id.
                ApmsStore.setConfigValue(context, "noti_channel_id", newchannelString);

                mNotificationManager.createNotificationChannel(notificationChannel);

                // The returned id replaces the caller's, so the builder is created on the channel
                // that now exists.
                channel = newchannelString;
            }
        }

        return channel;
    }

    /**
     * 배지 카운트 감소
     *
     * @param context 실행 환경 정보를 제공하는 컨텍스트
     * @param prefs   환경 설정 데이터를 다루기 위한 유틸리티 메소드의 집합
     */
    public final void decrementBadgeCount(
            Context context,
            PrefsHelper prefs) {
        // On API 26 and later the count is not tracked here, and the method returns at once.
        if (Build.VERSION.SDK_INT > 25) {
            return;
        }
        int count = prefs.getIntOrDefault("pref_badge_count", 0);
        // The count never goes below zero. A stored 3 becomes 2 and 2 is sent; a stored 0 stays 0
        // and 0 is sent.
        prefs.putInt("pref_badge_count", count > 0 ? --count : 0);

        updateBadgeCount(context, null, count);
    }

    /**
     * 노티피케이션 ID 생성
     *
     * @return 생성된 고유한 ID 반환
     */
    public int generateNotificationId() {
        long time = System.currentTimeMillis();
        // The current time in milliseconds, modulo Integer.MAX_VALUE, gives a value from 0 to
        // Integer.MAX_VALUE - 1. Two notifications posted in the same millisecond get the same id,
        // so the later one replaces the earlier.
        int result = (int) (time % Integer.MAX_VALUE);
        return result;
    }

    /**
     * 배지 카운트 증가
     *
     * @param context 실행 환경 정보를 제공하는 컨텍스트
     * @param builder 배지 숫자를 설정할 노티피케이션 빌더
     * @param prefs   환경 설정 데이터를 다루기 위한 유틸리티 메소드의 집합
     */
    public final void incrementBadgeCount(Context context, NotificationCompat.Builder builder, PrefsHelper prefs) {
        if (Build.VERSION.SDK_INT > 25) {
            return;
        }
        // Adds one to the stored count and passes the result on, so the builder can show it as its
        // number. Like decrement, this returns at once on API 26 and later.
        int count = prefs.getIntOrDefault("pref_badge_count", 0) + 1;
        prefs.putInt("pref_badge_count", count);

        updateBadgeCount(context, builder, count);
    }

    /**
     * 모든 배지, 노티피케이션 카운트 리셋
     *
     * @param context 실행 환경 정보를 제공하는 컨텍스트
     */
    public void clearBadgeAndNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification of the app, including the group summary, then stores and
        // sends a badge of 0. It reads the badgePrefs field, so onReceive must have set that field
        // first.
        notificationManager.cancelAll();
        badgePrefs.putInt("pref_badge_count", 0);
        updateBadgeCount(context, null, 0);
    }

    /**
     * 노티피케이션 보여주기
     */
    public final synchronized void showNotification(Context context, Bundle bundle) {
        ApmsLog.logDebug("showNotification");
        ApmsLog.logDebug("Push Image State ->" + imagePushEnabled);

        // The layout is chosen by imagePushEnabled, which the image callback in showPushIfAllowed
        // sets.
        if (imagePushEnabled)
            showImageNotification(context, bundle);
        else
            showTextNotification(context, bundle);
    }

    // Posts the big-picture layout of a message, using pushImage as the picture. It shares the
    // channel, intent, sound, icon, vibration, grouping and badge steps with showTextNotification.
    public final synchronized void showImageNotification(Context context, Bundle bundle) {
        ApmsLog.logDebug("showNotificationImageStyle");

        PushMessage pushMessage = new PushMessage(bundle);

        String contentText;
        // A configured image content text replaces the message body in the collapsed view. The
        // expanded summary below still uses notiMsg.
        if (StringUtil.isEmpty(ApmsSettings.getImageContentText(context))) {
            contentText = pushMessage.notiMsg;
        } else {
            contentText = ApmsSettings.getImageContentText(context);
        }

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder
        builder = null;
        String channel = ApmsStore.getConfigValue(context, "noti_channel_id");

        // An empty stored channel id defaults to "0".
        if (StringUtil.isEmpty(channel)) {
            channel = "0";
        }

        // Channels exist from API 26 on. prepareNotificationChannel may return a different id from
        // the stored one, and the builder must use the returned id.
        boolean enableChannel = Build.VERSION.SDK_INT > 25;

        if (enableChannel) {
            channel = prepareNotificationChannel(context, mNotificationManager, channel);
            builder = new NotificationCompat.Builder(context, channel);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        // 클릭/삭제 시 배지 갱신 인텐트
        builder.setContentIntent(buildActionIntent(context, bundle, 2));
        // A click reports back as type 2 and a dismiss as type 1 to onReceive, which lowers the
        // badge in either case. Auto-cancel removes the notification when it is clicked.
        builder.setDeleteIntent(buildActionIntent(context, bundle, 1));
        builder.setAutoCancel(true);
        // HTML titles are rendered as spans. API 25 and later use the fromHtml overload with a
        // flag; lower versions use the single-argument form.
        if (StringUtil.containsHtml(pushMessage.notiTitle)) {
            if (Build.VERSION.SDK_INT > 24) {
                builder.setContentTitle(Html.fromHtml(pushMessage.notiTitle, Html.FROM_HTML_MODE_LEGACY));
            } else {
                builder.setContentTitle(Html.fromHtml(pushMessage.notiTitle));
            }
        } else {
            builder.setContentTitle(pushMessage.notiTitle);
        }
        if (StringUtil.containsHtml(contentText)) {
            if (Build.VERSION.SDK_INT > 24) {
                builder.setContentText(Html.fromHtml(contentText, Html.FROM_HTML_MODE_LEGACY));
            } else {
                builder.setContentText(Html.fromHtml(contentText));
            }
        } else {
            builder.setContentText(contentText);
        }
        // The ticker holds the plain notiMsg. updateGroupSummary later reads it back as this
        // notification's inbox line.
        builder.setTicker(pushMessage.notiMsg);
        // ensure this blinks forever
        builder.setLights(Color.GREEN, 1000, 2000);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        //일반모드전환 다시한번 체크
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int amState = am.getRingerMode();
        am = null;

        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int noti = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        int ring = am.getStreamVolume(AudioManager.STREAM_RING);

        ApmsLog.logDebug("noti => " + noti);

        // The builder sound is set only in normal ringer mode, and only when ring_flag is Y or
        // unset. On API 26 and later the channel's sound is what plays, so this step mainly
        // matters on older versions.
        if (amState == AudioManager.RINGER_MODE_NORMAL) {
            if ("Y".equals(ApmsStore.getConfigValue(context, "ring_flag")) ||
                    StringUtil.isEmpty(ApmsStore.getConfigValue(context, "ring_flag"))) {

                try {
                    int notiSoundId = ApmsSettings.getNotiSoundId(context);

                    ApmsLog.logVerbose("notiSound : " + notiSoundId);

                    if (notiSoundId > 0) {
                        Uri notiSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSoundId);
                        builder.setSound(notiSound);
                    } else {
                        Uri notiSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        builder.setSound(notiSound);
                    }

                } catch (Exception e) {
                    ApmsLog.logError(e.getMessage());
                }
            } else {
                ApmsLog.logVerbose("ring flag N");
            }
        }

        int sdkVersion = Build.VERSION.SDK_INT;
        int smallIcon = ApmsSettings.getSmallIconId(context);
        int largeIcon = ApmsSettings.getLargeIconId(context);
        String colorHex = ApmsSettings.getNotiColor(context);
        // colorHex must be a value Color.parseColor accepts, such as #RRGGBB.
        builder.setColor(Color.parseColor(colorHex));
        ApmsLog.logDebug("small icon :" + smallIcon);
        // Icons are applied only for positive resource ids.
        if (smallIcon > 0) builder.setSmallIcon(smallIcon);
        ApmsLog.logDebug("large icon :" + largeIcon);
        if (largeIcon > 0) builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));

        // Vibration defaults apply when vibe_flag is Y or unset, the same unset-means-on rule used
        // for sound.
        if ("Y".equals(ApmsStore.getConfigValue(context, "vibe_flag")) ||
                StringUtil.isEmpty(ApmsStore.getConfigValue(context, "vibe_flag"))) {
            builder.setDefaults(2);
        }

        if (this.pushImage == null) {
            ApmsLog.logError("mPushImage is null");
        }

        // The expanded title and summary are always parsed as HTML. When they contain tags, they
        // are parsed again with the legacy-mode flag on API 25 and later.
        Spanned title = Html.fromHtml(pushMessage.notiTitle);
        Spanned text = Html.fromHtml(pushMessage.notiMsg);

        if (StringUtil.containsHtml(pushMessage.notiTitle)) {
            if (sdkVersion > 24) {
                title = Html.fromHtml(pushMessage.notiTitle, Html.FROM_HTML_MODE_LEGACY);
            }
        }

        if (StringUtil.containsHtml(pushMessage.notiMsg)) {
            if (sdkVersion > 24) {
                text = Html.fromHtml(pushMessage.notiMsg, Html.FROM_HTML_MODE_LEGACY);
            }
        }

        //set image
        builder.setStyle(
                new NotificationCompat.BigPictureStyle(builder)
                        .bigPicture(this.pushImage)
                        .setBigContentTitle(title)
                        .setSummaryText(text)
        );

        // Group flag N keeps a single notification by cancelling all earlier ones. Otherwise the
        // new notification joins the shared group, and the summary is refreshed before it is
        // posted, so the summary does not count it yet.
        if ("N".equals(ApmsProperties.getProperty(context, "noti_group_flag"))) {
            mNotificationManager.cancelAll();
        } else {
            builder.setGroup(GROUP_KEY_NOTIFICATION);
            updateGroupSummary(context, mNotificationManager);
        }

        // The badge is raised before notify, and passing the builder lets updateBadgeCount set its
        // number.
        incrementBadgeCount(context, builder, badgePrefs);

        mNotificationManager.notify(this.generateNotificationId(), builder.build());
    }

    // Posts the text layout of a message. It follows the same channel, intent, sound, icon,
    // vibration, grouping and badge steps as showImageNotification, but takes the body from
    // notiMsg and can add an expanded big-text style.
    public final synchronized void showTextNotification(Context context, Bundle bundle) {
        ApmsLog.logDebug("showNotificationTextStyle");

        PushMessage pushMessage = new PushMessage(bundle);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder
        builder = null;
        String channel = ApmsStore.getConfigValue(context, "noti_channel_id");

        if (StringUtil.isEmpty(channel)) {
            channel = "0";
        }

        if (Build.VERSION.SDK_INT > 25) {
            channel = prepareNotificationChannel(context, mNotificationManager, channel);
            builder = new NotificationCompat.Builder(context, channel);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        builder.setContentIntent(buildActionIntent(context, bundle, 2));
        builder.setDeleteIntent(buildActionIntent(context, bundle, 1));

        builder.setAutoCancel(true);
        if (StringUtil.containsHtml(pushMessage.notiTitle)) {
            if (Build.VERSION.SDK_INT > 24) {
                builder.setContentTitle(Html.fromHtml(pushMessage.notiTitle, Html.FROM_HTML_MODE_LEGACY));
            } else {
                builder.setContentTitle(Html.fromHtml(pushMessage.notiTitle));
            }
        } else {
            builder.setContentTitle(pushMessage.notiTitle);
        }
        if (StringUtil.containsHtml(pushMessage.notiMsg)) {
            if (Build.VERSION.SDK_INT > 24) {
                builder.setContentText(Html.fromHtml(pushMessage.notiMsg, Html.FROM_HTML_MODE_LEGACY));
            } else {
                builder.setContentText(Html.fromHtml(pushMessage.notiMsg));
            }
        } else {
            builder.setContentText(pushMessage.notiMsg);
        }
        // The ticker text becomes this notification's line in the group summary's inbox list.
        builder.setTicker(pushMessage.notiMsg);
        // ensure this blinks forever
        builder.setLights(1, 1000, 2000);

        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int amState = am.getRingerMode();
        am = null;

        // Sound follows the same rule as in the image layout: normal ringer mode, with ring_flag Y
        // or unset.
        if (amState == AudioManager.RINGER_MODE_NORMAL) {
            if ("Y".equals(ApmsStore.getConfigValue(context, "ring_flag")) ||
                    StringUtil.isEmpty(ApmsStore.getConfigValue(context, "ring_flag"))) {

                try {
                    int notiSoundId = ApmsSettings.getNotiSoundId(context);

                    ApmsLog.logVerbose("notiSound : " + notiSoundId);

                    if (notiSoundId > 0) {
                        Uri notiSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSoundId);
                        builder.setSound(notiSound);
                    } else {
                        Uri notiSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        builder.setSound(notiSound);
                    }

                } catch (Exception e) {
                    ApmsLog.logError(e.getMessage());
                }
            } else {
                ApmsLog.logVerbose("ring flag N");
            }
        }

        int sdkVersion = Build.VERSION.SDK_INT;
        int smallIcon = ApmsSettings.getSmallIconId(context);
        int largeIcon = ApmsSettings.getLargeIconId(context);
        String colorHex = ApmsSettings.getNotiColor(context);
        builder.setColor(Color.parseColor(colorHex));
        ApmsLog.logDebug("small icon :" + smallIcon);
        if (smallIcon > 0) builder.setSmallIcon(smallIcon);
        ApmsLog.logDebug("large icon :" + largeIcon);
        if (largeIcon > 0) builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));

        if ("Y".equals(ApmsStore.getConfigValue(context, "vibe_flag")) ||
                StringUtil.isEmpty(ApmsStore.getConfigValue(context, "vibe_flag"))) {
            builder.setDefaults(2);
        }

        ApmsLog.logDebug("BIG_TEXT MODE : " + ApmsProperties.getProperty(context, "big_text_mode"));
        // With big_text_mode Y, the expanded view shows the full title and body rather than a
        // single truncated line.
        if ("Y".equals(ApmsProperties.getProperty(context, "big_text_mode"))) {
            Spanned title = Html.fromHtml(pushMessage.notiTitle);
            Spanned text = Html.fromHtml(pushMessage.notiMsg);

            if (StringUtil.containsHtml(pushMessage.notiTitle)) {
                if (sdkVersion > 24) {
                    title = Html.fromHtml(pushMessage.notiTitle, Html.FROM_HTML_MODE_LEGACY);
                }
            }
            if (StringUtil.containsHtml(pushMessage.notiMsg)) {
                if (sdkVersion > 24) {
                    text = Html.fromHtml(pushMessage.notiMsg, Html.FROM_HTML_MODE_LEGACY);
                }
            }
            builder.setStyle(
                    new NotificationCompat.BigTextStyle(builder).setBigContentTitle(title).bigText(text));
        }
        // Same grouping rule as the image layout: either cancel all earlier notifications, or join
        // the group and refresh the summary first.
        if ("N".equals(ApmsProperties.getProperty(context, "noti_group_flag"))) {
            mNotificationManager.cancelAll();
        } else {
            builder.setGroup(GROUP_KEY_NOTIFICATION);
            updateGroupSummary(context, mNotificationManager);
        }

        // The badge count is raised before the notification is posted.
        incrementBadgeCount(context, builder, badgePrefs);

        mNotificationManager.notify(this.generateNotificationId(), builder.build());
    }


    /**
     * 팝업 보여주기
     */
    public final synchronized void showPopup(Context context, Bundle bundle) {
        try {
            PushMessage pushMessage = new PushMessage(bundle);

            // Toast mode shows a short toast, but only for messages of type T. Every other case
            // goes to the popup activity.
            if (ApmsSettings.isToastMode(context) && pushMessage.type.equals("T")) {
                Toast.makeText(context, pushMessage.notiMsg, Toast.LENGTH_SHORT).show();
            } else {
                String pushPopupActivity = ApmsProperties.getProperty(
                        context,
                        "push_popup_activity");

                // If no popup activity is configured, no popup is shown at all.
                if (StringUtil.isEmpty(pushPopupActivity)) {
                    return;
                }

                Class activityClass = null;

                try {
                    activityClass = Class.forName(
                            pushPopupActivity);
                } catch (ClassNotFoundException e) {
                    ApmsLog.logError(e.getMessage());
                    // A configured class that does not exist falls back to PushPopupActivity.
                    activityClass = PushPopupActivity.class;
                }

                ApmsLog.logDebug("pushPopupActivity :" + pushPopupActivity);

                Intent intent = new Intent(context, activityClass);

                // NEW_TASK is needed to start an activity from a receiver's context. NO_HISTORY
                // keeps the popup out of the back stack, and MULTIPLE_TASK together with NEW_TASK
                // lets each popup start in a task of its own.
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                Intent.FLAG_ACTIVITY_NO_ANIMATION);

                intent.putExtras(bundle);

                // In foreground-only mode, the popup opens only when isAppInForeground returns
                // true, which never happens on a locked screen.
                if (ApmsSettings.isForegroundPopupOnly(context)) {

                    if (isAppInForeground(context)) {
                        context.startActivity(intent);
                    }

                } else {
                    context.startActivity(intent);
                }
            }

        } catch (Exception e) {
            // Any exception here, including one from startActivity, is only logged.
            ApmsLog.logError(e.getMessage());
        }
    }

    // Group key shared by every posted message and by the summary notification.
    private static final String GROUP_KEY_NOTIFICATION = "com.valtarel.sdk.notification_type";

    // Keeps one summary notification, under the fixed id 30000, in step with the messages
    // currently shown in the group. Its inbox lines are rebuilt from the ticker text of the active
    // notifications.
    public void updateGroupSummary(Context context, NotificationManager notificationManager) {
        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
        int notificationCount = activeNotifications.length;

        // Id 30000 is the summary itself, so it is left out of the count.
        for (StatusBarNotification sbn : activeNotifications) {
            if (sbn.getId() == 30000) {
                notificationCount--;
            }
        }

        // The summary is posted once two or more messages are showing, and cancelled below that.
        // Because this runs before the new message is posted: the first message sees 0 active and
        // cancels, the second sees 1 and cancels, and the third sees 2 and posts the summary.
        if (notificationCount > 1) {
            String channel = ApmsStore.getConfigValue(context, "noti_channel_id");

            if (StringUtil.isEmpty(channel)) {
                channel = "0";
            }

            NotificationCompat.Builder groupBuilder;
            // A channel is used only when both the device and the app's target SDK are above 25.
            if (Build.VERSION.SDK_INT > 25 && ApmsSettings.getTargetSdkVersion(context) > 25) {
                channel = prepareNotificationChannel(context, notificationManager, channel);
                groupBuilder = new NotificationCompat.Builder(context, channel);
            } else {
                groupBuilder = new NotificationCompat.Builder(context);
            }

            // Minimum priority keeps the summary unobtrusive. Its content text is a fixed Korean
            // line.
            groupBuilder.setPriority(NotificationCompat.PRIORITY_MIN)
                    .setContentTitle(ApmsSettings.getAppName(context))
                    .setContentText("새로운 메시지가 있습니다")
                    .setGroup(GROUP_KEY_NOTIFICATION)
                    .setGroupSummary(true);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            // Each message shown gets one inbox line, taken from its ticker text.
            for (StatusBarNotification sbn : activeNotifications) {
                if (sbn.getId() != 30000) { // 그룹 요약 Notification은 제외
                    inboxStyle.addLine(sbn.getNotification().tickerText);
                }
            }
            groupBuilder.setStyle(inboxStyle);

            int smallIcon = ApmsSettings.getSmallIconId(context);
            int largeIcon = ApmsSettings.getLargeIconId(context);
            String colorHex = ApmsSettings.getNotiColor(context);

            // A null colour is skipped here, unlike in the message builders.
            if (colorHex != null) {
                groupBuilder.setColor(Color.parseColor(colorHex));
            }

            ApmsLog.logDebug("small icon :" + smallIcon);
            if (smallIcon > 0) {
                groupBuilder.setSmallIcon(smallIcon);
            }
            ApmsLog.logDebug("large icon :" + largeIcon);
            if (largeIcon > 0) {
                groupBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
            }

            // Posting under the fixed id 30000 replaces the previous summary rather than adding a
            // second one.
            notificationManager.notify(30000, groupBuilder.build());
        } else {
            // 그룹 요약 Notification 없애기
            notificationManager.cancel(30000);
        }
    }

    /**
     * 뱃지 업데이트
     *
     * @param context 실행 환경 정보를 제공하는 컨텍스트
     * @param builder 배지 숫자를 설정할 노티피케이션 빌더 (null 가능)
     * @param count   배지 카운트
     */
    public final void updateBadgeCount(Context context, NotificationCompat.Builder builder, int count) {

        // Badge broadcasting is on only when noti_o_badge is Y. The builder number is then set as
        // well, unless noti_group_flag is Y.
        boolean setBuilderNumber = false;
        boolean setBroadCast = false;

        if ("Y".equals(ApmsProperties.getProperty(
                context,
                "noti_o_badge"))) {

            if (!"Y".equals(ApmsProperties.getProperty(
                    context,
                    "noti_group_flag"))) {
                setBuilderNumber = true;
            }

            setBroadCast = true;
        }

        if (setBuilderNumber && builder != null) {
            builder.setNumber(count);
        }

        // With badges off, the broadcast still goes out, carrying a count of 0.
        if (!setBroadCast) {
            count = 0;
        }

        PackageManager packageManager = context.getPackageManager();
        // The launch activity's component identifies the app in the badge broadcast. An app with
        // no launch intent sends nothing.
        Intent baseIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());

        if (baseIntent != null) {
            final ComponentName componentName = baseIntent.getComponent();

            Intent broadcastIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            broadcastIntent.putExtra("badge_count_package_name", componentName.getPackageName());
            broadcastIntent.putExtra("badge_count_class_name", componentName.getClassName());
            broadcastIntent.putExtra("badge_count", count);

            ApmsLog.logVerbose("badge : " + count + " package : " + componentName.getPackageName() + " class : " + componentName.getClassName());

            // BADGE_COUNT_UPDATE reaches only receivers that register for it. One copy is sent per
            // matching receiver, with its package taken from that receiver's ResolveInfo.
            List<ResolveInfo> mList = packageManager.queryBroadcastReceivers(broadcastIntent, 0);

            if (mList.size() > 0) {
                for (ResolveInfo resolveInfo : mList) {
                    Intent intent2 = new Intent(broadcastIntent);

                    if (resolveInfo != null) {
                        intent2.setPackage(resolveInfo.resolvePackageName);
                        context.sendBroadcast(intent2);
                    }
                }
            }
        }
    }
}
