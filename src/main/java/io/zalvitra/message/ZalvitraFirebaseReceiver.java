/*
 * Handles two kinds of broadcasts: incoming Firebase Cloud Messaging data messages, which become a
 * posted notification, and this package's own notification callbacks for cancel, action-button
 * click, tap and dismissal. For an incoming message, onReceive reads display settings from keys in
 * the intent extras and picks a notification id and a channel. Where the message gives no value
 * for icons, channel defaults or accent color, it asks a ZalvitraConfigProvider. The
 * notification's delete intent, and its tap intent below API 31, are broadcasts carrying the
 * PUSH_DELETED and PUSH_CLICKED actions that the callback branches of onReceive handle. Posting
 * and the direct cancel in the CANCEL_NOTIFICATION branch both use the tag
 * "push_notification_tag", so a cancel needs that tag and the posted id together. After posting,
 * or after logging a deleted-messages notice, the extras go to
 * NotificationUtils.handleNotificationReceived.
 */
package io.zalvitra.message;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import vg.ZalvitraConfigProvider;

import b.StringUtils;

import app.bridge.Placeholder;

import app.bridge.NotificationChannelFactory;

import h.TemporaryConfigLogger;

import j.NotificationHelperHolder;
import j.NotificationStyleFactory;

import k.NotificationActionUtils;
import k.NotificationUtils;

import l.PackageNameProvider;

import vg.ZalvitraFirebaseReceiverTag;
import vg.ZalvitraSdk;
import vg.ZalvitraStrings;

import xg.ZalvitraLogger;

/**
 * Holds no instance state. Each broadcast is handled from start to end inside onReceive, and that
 * includes the image loads, which return bitmaps directly, so a slow load delays the post of the
 * notification.
 */
public class ZalvitraFirebaseReceiver extends BroadcastReceiver {

    /**
     * The tag comes from the marker class ZalvitraFirebaseReceiverTag, not from this class. It is
     * used only for the dispatch logs of this receiver; the steps that build the notification log
     * under the tags of NotificationUtils, NotificationStyleFactory and NotificationActionUtils.
     */
    public static final String TAG = ZalvitraLogger.getTag(ZalvitraFirebaseReceiverTag.class);

    /**
     * Used when a message has no extras or has an "n" value that is not an integer. All such
     * messages share this id under the same tag, so each one replaces the one shown before it
     * instead of stacking.
     */
    private static final int ZALVITRA_NOTIFICATION_ID_DEFAULT = -1;

    /**
     * Dispatches on the intent action. The two Firebase actions take the posting path, the four
     * io.zalvitra.action values take the callback branches, and any other action is only logged.
     * Every callback branch except PUSH_CLICKED wraps its work in try/catch, so a failure in those
     * branches is logged instead of thrown out of the receiver.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        ZalvitraLogger.info(TAG, context.getString(ZalvitraStrings.ZALVITRA_FIREBASE_RECEIVER_ON_RECEIVE, intent.toString()));

        // The action can be null for an intent sent without one. Each comparison below is written
        // constant first, so a null action falls through to the final "not matching" warning
        // instead of throwing.
        final String action = intent.getAction();

        // 1. 푸시 관련 이벤트 : 취소, 액션 클릭, 클릭, 삭제
        // 2. FCM 이벤트 : 수신 이벤트
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(action) &&
                !"firebase_messaging_service_routing_action".equals(action)) {
            // Cancels the id in "nid" under the shared posting tag. Without "nid" nothing is
            // cancelled and nothing is logged. Because of the hasExtra check, the -1 default is
            // used only when the extra exists but does not hold an int.
            if ("io.zalvitra.action.CANCEL_NOTIFICATION".equals(action)) {
                try {
                    if (intent.hasExtra("nid")) {
                        int cancelId = intent.getIntExtra("nid", -1);
                        ZalvitraLogger.debug(NotificationUtils.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_UTILS_HANDLE_CANCEL_NOTIFICATION_ACTION, String.valueOf(cancelId)));
                        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel("push_notification_tag", cancelId);
                    }
                } catch (Exception cancelException) {
                    ZalvitraLogger.exception(NotificationUtils.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_UTILS_HANDLE_CANCEL_NOTIFICATION_ACTION_EXCEPTION), cancelException);
                }
            } else if ("io.zalvitra.action.PUSH_ACTION_CLICKED".equals(action)) {
                try {
                    // A missing or empty "push_action_type" stops here with a warning, and the SDK
                    // click callback is not called.
                    String actionType = intent.getStringExtra("push_action_type");
                    if (StringUtils.isEmpty(actionType)) {
                        ZalvitraLogger.warn(NotificationActionUtils.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_ACTION_UTILS_HANDLE_NOTIFICATION_ACTION_CLICKED_ACTION_TYPE_IS_NULL));
                    } else {
                        // Defaults to -1 when "nid" is absent. The value is then handed to
                        // NotificationUtils.cancelNotification as the id to remove.
                        int clickedId = intent.getIntExtra("nid", -1);
                        intent.getStringExtra("cid");
                        intent.getStringExtra("push_action_id");
                        // The SDK hook runs for every non-empty action type, including a type that
                        // ends in the unknown-action warning below.
                        ZalvitraSdk.getInstance().onPushActionClicked();
                        // "pa_uri" and "pa_open" both dismiss the notification and report an open.
                        // They differ only in whether a deep link goes along with the extras.
                        if (actionType.equals("pa_uri") || actionType.equals("pa_open")) {
                            NotificationUtils.cancelNotification(context, clickedId);
                            // Asks the system to close its open dialogs, such as the expanded
                            // notification shade, before the open is reported.
                            context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
                            // For "pa_uri" with a URI, the button's URI is copied into "deep_link"
                            // on the intent itself, and getExtras is called again at the
                            // broadcast, so the rewritten key is sent. For "pa_open", and for
                            // "pa_uri" without a URI, any "deep_link" that came with the intent is
                            // removed, so the open carries none.
                            if (actionType.equals("pa_uri") && intent.getExtras().containsKey("push_action_uri")) {
                                intent.putExtra("deep_link", intent.getStringExtra("push_action_uri"));
                                // The web-view flag is copied only together with a URI. It is
                                // stored as a string under "push_use_webview".
                                if (intent.getExtras().containsKey("push_action_use_webview")) {
                                    intent.putExtra("push_use_webview", intent.getStringExtra("push_action_use_webview"));
                                }
                            } else {
                                intent.removeExtra("deep_link");
                            }
                            ZalvitraLogger.debug(NotificationUtils.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_UTILS_SEND_NOTIFICATION_OPENED_BROADCAST));
                            // Sends all the extras, including the original button fields, under
                            // the ".intent.PUSH_NOTIFICATION_OPENED" suffix. sendPushBroadcast
                            // decides how that suffix becomes a full action and who receives it.
                            NotificationUtils.sendPushBroadcast(context, ".intent.PUSH_NOTIFICATION_OPENED", intent.getExtras());
                            return;
                        }
                        // "pa_none" only dismisses the notification. No open broadcast is sent,
                        // although the SDK click hook above has already run.
                        if (actionType.equals("pa_none")) {
                            NotificationUtils.cancelNotification(context, clickedId);
                            return;
                        }
                        // Any other non-empty type leaves the notification in place and only logs
                        // a warning.
                        ZalvitraLogger.warn(NotificationActionUtils.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_ACTION_UTILS_HANDLE_NOTIFICATION_ACTION_CLICKED_UNKNOWN_ACTION));
                    }
                } catch (Exception clickException) {
                    ZalvitraLogger.exception(NotificationActionUtils.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_ACTION_UTILS_HANDLE_NOTIFICATION_ACTION_CLICKED_EXCEPTION), clickException);
                }
            } else if ("io.zalvitra.action.PUSH_CLICKED".equals(action)) {
                // Tap handling is passed on whole to handlePushClicked with no try/catch here, so
                // an exception thrown there leaves onReceive.
                NotificationUtils.handlePushClicked(context, intent);
            } else if ("io.zalvitra.action.PUSH_DELETED".equals(action)) {
                try {
                    ZalvitraLogger.debug(NotificationUtils.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_UTILS_HANDLE_NOTIFICATION_DELETED));
                    // The SDK hook runs before the deleted broadcast. If either call throws, the
                    // broadcast is skipped and the exception is logged.
                    ZalvitraSdk.getInstance().onPushDeleted(intent);
                    NotificationUtils.sendPushBroadcast(context, ".intent.PUSH_NOTIFICATION_DELETED", intent.getExtras());
                } catch (Exception deleteException) {
                    ZalvitraLogger.exception(NotificationUtils.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_UTILS_HANDLE_NOTIFICATION_DELETED_EXCEPTION), deleteException);
                }
            } else {
                // An unknown action is only logged, and nothing else happens.
                ZalvitraLogger.warn(TAG, context.getString(ZalvitraStrings.ZALVITRA_FIREBASE_RECEIVER_ON_RECEIVE_NOT_MATCHING_ACTION));
            }
        } else {
            NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
            // "deleted_messages" is the FCM message type that reports pending messages the service
            // dropped. No notification is posted for it, but the received handler at the end still
            // runs.
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                // -1 marks a missing or non-int count and is logged as an error. A real count, 0
                // included, is logged at info level.
                int totalDeleted = intent.getIntExtra("total_deleted", -1);
                if (totalDeleted == -1) {
                    ZalvitraLogger.error(TAG, context.getString(ZalvitraStrings.ZALVITRA_FIREBASE_RECEIVER_HANDLE_RECEIVE_MESSAGE_UNABLE_FCM, intent.toString()));
                } else {
                    ZalvitraLogger.info(TAG, context.getString(ZalvitraStrings.ZALVITRA_FIREBASE_RECEIVER_HANDLE_RECEIVE_MESSAGE_FCM_DELETE, String.valueOf(totalDeleted)));
                }
            } else {
                // Extras can be null. Each direct key read below checks for null first, and the
                // big-style block is entered only when extras is non-null.
                Bundle extras = intent.getExtras();
                ZalvitraLogger.info(TAG, context.getString(ZalvitraStrings.ZALVITRA_FIREBASE_RECEIVER_HANDLE_RECEIVE_MESSAGE, extras));
                new Bundle();

                int notificationId;
                if (extras != null) {
                    // The id is chosen in this order: the integer string in "n", then a hash of
                    // title plus body, then the default id. Example: title "Hi" with no body
                    // hashes "Hi" to 72*31 + 105 = 2337. A resent message with the same title and
                    // body therefore replaces the earlier one.
                    if (extras.containsKey("n")) {
                        try {
                            // A non-numeric value such as "abc", or a null from getString when "n"
                            // does not hold a string, throws NumberFormatException here, and the
                            // default id -1 is used.
                            notificationId = Integer.parseInt(extras.getString("n"));
                            ZalvitraLogger.debug(NotificationUtils.TAG, "Using notification id provided in the message's extras bundle: " + notificationId);
                        } catch (NumberFormatException parseException) {
                            ZalvitraLogger.exception(NotificationUtils.TAG, "Unable to parse notification id provided in the message's extras bundle. Using default notification id instead: " + ZALVITRA_NOTIFICATION_ID_DEFAULT, parseException);
                            notificationId = ZALVITRA_NOTIFICATION_ID_DEFAULT;
                        }
                    } else {
                        // A missing title or body counts as an empty string, so a message with
                        // neither key hashes "" to 0.
                        notificationId = (extras.getString("title", "") + extras.getString("body", "")).hashCode();
                        ZalvitraLogger.debug(NotificationUtils.TAG, "Message without notification id provided in the extras bundle received. Using a hash of the message: " + notificationId);
                    }
                } else {
                    ZalvitraLogger.debug(NotificationUtils.TAG, "Message without extras bundle received. Using default notification id: ");
                    notificationId = ZALVITRA_NOTIFICATION_ID_DEFAULT;
                }

                // A new provider is built for each message. The icon, channel and accent-color
                // steps below read its appContext, resourceContext, resourceCache and
                // temporaryConfig fields directly.
                ZalvitraConfigProvider configProvider = new ZalvitraConfigProvider(context);

                // Creates the shared holder instance lazily with double-checked locking on the
                // holder class, so concurrent receivers create it only once.
                if (NotificationHelperHolder.instance == null) {
                    synchronized (NotificationHelperHolder.class) {
                        if (NotificationHelperHolder.instance == null) {
                            NotificationHelperHolder.instance = new NotificationHelperHolder();
                        }
                    }
                }
                NotificationHelperHolder.instance.getClass();

                // An empty "pn_cid" is treated as if it were absent.
                String requestedChannelId = null;
                if (extras != null && !StringUtils.isEmpty(extras.getString("pn_cid", null)))
                    requestedChannelId = extras.getString("pn_cid", null);

                NotificationChannel channel;
                String channelId;

                // Below API 26 there are no channel objects, so the requested id, or the default
                // id, goes to the builder without any check.
                if (Build.VERSION.SDK_INT < 26) {
                    channelId = requestedChannelId != null ? requestedChannelId : "default_notification_channel";
                } else {
                    channelId = null;
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    // A requested channel is used only if it already exists. A missing one is not
                    // created; the message falls back to the default channel.
                    if (requestedChannelId != null) {
                        channel = notificationManager.getNotificationChannel(requestedChannelId);
                        if (channel != null) {
                            channelId = requestedChannelId;
                            ZalvitraLogger.debug(NotificationUtils.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_UTILS_GET_ON_CREATE_NOTIFICATION_CHANNEL_ID, requestedChannelId));
                        } else {
                            ZalvitraLogger.debug(NotificationUtils.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_UTILS_GET_ON_CREATE_NOTIFICATION_CHANNEL_ID_IS_NULL, requestedChannelId));
                        }
                    }

                    // 요청한 채널이 없으면 기본 채널을 사용하고, 기본 채널도 없으면 생성한다.
                    if (channelId == null) {
                        // The default channel is created only when it does not exist yet. After
                        // that, its existing settings are reused, and the config values below are
                        // not applied again.
                        channelId = "default_notification_channel";
                        if (notificationManager.getNotificationChannel(channelId) == null) {
                            ZalvitraLogger.debug(NotificationUtils.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_UTILS_GET_ON_CREATE_NOTIFICATION_CHANNEL_ID_DEFAULT_NOT_EXIST));
                            Placeholder.noop();
                            // The name and importance come from config, with "General" and 3 as
                            // fallbacks. The description falls back to an empty string.
                            channel = NotificationChannelFactory.createChannel(channelId, configProvider.getStringValue(configProvider.appContext.getString(ZalvitraStrings.KEY_VARIABLE_DEFAULT_NOTIFICATION_CHANNEL_NAME), "General"), configProvider.getIntValue(configProvider.appContext.getString(ZalvitraStrings.KEY_VARIABLE_PUSH_IMPORTANCE), 3));
                            channel.setDescription(configProvider.getStringValue(configProvider.appContext.getString(ZalvitraStrings.KEY_VARIABLE_DEFAULT_NOTIFICATION_CHANNEL_DESCRIPTION), ""));
                            notificationManager.createNotificationChannel(channel);
                        }
                    }
                }

                // Auto-cancel removes the notification when the user taps it.
                NotificationCompat.Builder builder = (new NotificationCompat.Builder(context, channelId)).setAutoCancel(true);
                // Title, text and ticker are set whenever extras exist, even when the keys are
                // absent. In that case each getString gives null.
                if (extras != null) {
                    ZalvitraLogger.debug(NotificationUtils.TAG, "Setting title for notification");
                    builder.setContentTitle(extras.getString("title"));
                }

                if (extras != null) {
                    ZalvitraLogger.debug(NotificationUtils.TAG, "Setting content for notification");
                    builder.setContentText(extras.getString("body"));
                }

                if (extras != null) {
                    ZalvitraLogger.debug(NotificationUtils.TAG, "Setting ticker for notification");
                    builder.setTicker(extras.getString("title"));
                }

                try {
                    if (Build.VERSION.SDK_INT > 30) {
                        // From API 31 the tap opens the activities from buildContentIntents
                        // directly, because the platform does not let a receiver started by a
                        // notification tap start activities. Older versions send a PUSH_CLICKED
                        // broadcast, the action the tap branch above handles. If building either
                        // intent fails, the notification is still posted, with no tap action.
                        builder.setContentIntent(PendingIntent.getActivities(context, 0, NotificationUtils.buildContentIntents(configProvider, context, extras), 201326592));
                    } else {
                        builder.setContentIntent(NotificationUtils.buildBroadcastIntent(context, "io.zalvitra.action.PUSH_CLICKED", extras));
                    }
                } catch (Exception contentIntentException) {
                    ZalvitraLogger.exception(NotificationUtils.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_UTILS_SET_CONTENT_INTENT_EXCEPTION), contentIntentException);
                }

                ZalvitraLogger.debug(NotificationUtils.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_UTILS_SET_DELETE_INTENT));

                try {
                    // The delete intent sends the extras back with the PUSH_DELETED action, which
                    // the deleted branch above reports to the SDK. A failure here only drops that
                    // callback.
                    builder.setDeleteIntent(NotificationUtils.buildBroadcastIntent(context, "io.zalvitra.action.PUSH_DELETED", extras));
                } catch (Exception deleteIntentException) {
                    ZalvitraLogger.exception(NotificationUtils.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_UTILS_SET_DELETE_INTENT_EXCEPTION), deleteIntentException);
                }

                // 0 means no small icon is configured. The fallback is the application icon from
                // ApplicationInfo, kept in resourceCache under the application-icon key.
                int smallIconId = configProvider.getIconResourceId(ZalvitraConfigProvider.IconSize.small);
                if (smallIconId == 0) {
                    ZalvitraLogger.debug(NotificationUtils.TAG, "Small notification icon resource was not found. Will use the app icon when displaying notifications.");
                    String iconKey = configProvider.appContext.getString(ZalvitraStrings.KEY_VARIABLE_APPLICATION_ICON);
                    if (configProvider.resourceCache.containsKey(iconKey)) {
                        smallIconId = (Integer) configProvider.resourceCache.get(iconKey);
                    } else {
                        String packageName = configProvider.appContext.getPackageName();
                        try {
                            // If the package lookup fails, the error is logged and the icon id
                            // stays 0.
                            smallIconId = configProvider.appContext.getPackageManager().getApplicationInfo(packageName, 0).icon;
                        } catch (PackageManager.NameNotFoundException notFoundException) {
                            ZalvitraLogger.error(ZalvitraConfigProvider.TAG, configProvider.appContext.getString(ZalvitraStrings.ZALVITRA_CONFIG_PROVIDER_GET_APPLICATION_ICON_RESOURCE_ID_EXCEPTION, packageName));
                            smallIconId = 0;
                        }
                        // The result is cached even when the lookup failed and gave 0, so later
                        // lookups through this cache reuse it without asking the package manager
                        // again.
                        configProvider.resourceCache.put(iconKey, smallIconId);
                    }
                } else {
                    ZalvitraLogger.debug(NotificationUtils.TAG, "Setting small icon for notification via resource id");
                }
                // A 0 reaches setSmallIcon unchanged when neither the configured icon nor the
                // application icon could be found.
                builder.setSmallIcon(smallIconId);

                // The labeled block lets each successful source break out before the final "no
                // large icon" log. That log also runs when neither source applies and after any
                // exception from the loader or the decoder.
                largeIconBlock:
                {
                    try {
                        Bitmap largeIcon;
                        // An "l_icon" URL takes priority over the configured large-icon resource.
                        // Whatever load returns is set, null included, and the resource is not
                        // tried afterwards.
                        if (extras != null && extras.containsKey("l_icon")) {
                            ZalvitraLogger.debug(NotificationUtils.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_UTILS_SET_LARGE_ICON_URL));
                            largeIcon = ZalvitraSdk.getInstance().getImageLoader().load(extras.getString("l_icon"));
                            builder.setLargeIcon(largeIcon);
                            break largeIconBlock;
                        }
                        ZalvitraLogger.debug(NotificationUtils.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_UTILS_SET_LARGE_ICON_RESOURCE));
                        // A nonzero configured large icon is decoded from this context's resources
                        // into a bitmap.
                        int largeIconId = configProvider.getIconResourceId(ZalvitraConfigProvider.IconSize.large);
                        if (largeIconId != 0) {
                            largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconId);
                            builder.setLargeIcon(largeIcon);
                            break largeIconBlock;
                        }
                        ZalvitraLogger.debug(NotificationUtils.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_UTILS_SET_LARGE_ICON_RESOURCE_NOT_FOUND));
                    } catch (Exception largeIconException) {
                        ZalvitraLogger.exception(NotificationUtils.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_UTILS_SET_LARGE_ICON_EXCEPTION), largeIconException);
                    }
                    ZalvitraLogger.debug(NotificationUtils.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_UTILS_SET_LARGE_ICON_NO_SETTING));
                }

                if (extras != null && extras.containsKey("s")) {
                    String sound = extras.getString("s");
                    if (sound != null) {
                        // "d" selects the platform default sound through setDefaults, and any
                        // other string is parsed as a sound URI. An "s" key whose value is null
                        // sets no sound and logs nothing.
                        if (sound.equals("d")) {
                            ZalvitraLogger.debug(NotificationUtils.TAG, "Setting default sound for notification.");
                            builder.setDefaults(1);
                        } else {
                            ZalvitraLogger.debug(NotificationUtils.TAG, "Setting sound for notification via uri.");
                            builder.setSound(Uri.parse(sound));
                        }
                    }
                } else {
                    ZalvitraLogger.debug(NotificationUtils.TAG, "Sound key not present in notification extras. Not setting sound for notification.");
                }

                // A "sub_txt" key whose value is null is skipped without a log. The subtext is
                // added only when the value is non-null.
                if (extras != null && extras.containsKey("sub_txt")) {
                    String summaryText = extras.getString("sub_txt");
                    if (summaryText != null) {
                        ZalvitraLogger.debug(NotificationUtils.TAG, "Setting summary text for notification");
                        builder.setSubText(summaryText);
                    }
                } else {
                    ZalvitraLogger.debug(NotificationUtils.TAG, "Summary text not present in notification extras. Not setting summary text for notification.");
                }

                // The expanded style needs both "b_title" and "b_body". It prefers a big picture
                // from "img_url"; otherwise, with "b_l_icon", a picture style that holds only that
                // icon. Whenever the chosen image step gives no style, a BigTextStyle built from
                // the two keys is used instead.
                if (extras != null && extras.containsKey("b_title") && extras.containsKey("b_body")) {
                    ZalvitraLogger.debug(NotificationUtils.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_UTILS_SET_STYLE));
                    NotificationCompat.Style style;
                    NotificationCompat.BigPictureStyle pictureStyle;
                    // When "img_url" is present, the icon-only branch is never tried, even if the
                    // picture fails. A failure goes straight to the text fallback.
                    if (extras.containsKey("img_url")) {
                        ZalvitraLogger.debug(NotificationStyleFactory.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_STYLE_FACTORY_GET_BIG_NOTIFICATION_STYLE_PICTURE));
                        if (extras.containsKey("img_url")) {
                            String imageUrl = extras.getString("img_url");
                            if (!StringUtils.isEmpty(imageUrl)) {
                                // A null bitmap from the loader is logged together with its URL
                                // and leads to the text style. An empty URL reaches the same
                                // fallback without any load.
                                Bitmap picture = ZalvitraSdk.getInstance().getImageLoader().load(imageUrl);
                                if (picture == null) {
                                    ZalvitraLogger.debug(NotificationStyleFactory.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_STYLE_FACTORY_GET_BIG_PICTURE_NOTIFICATION_STYLE_FAILED_IMAGE_URL, imageUrl));
                                    style = null;
                                } else {
                                    try {
                                        // 가로 이미지는 화면 밀도 기준 높이 192dp, 너비는 그 두 배(화면 너비 이하)로 맞춘다.
                                        if (picture.getWidth() > picture.getHeight()) {
                                            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                                            DisplayMetrics metrics = new DisplayMetrics();
                                            windowManager.getDefaultDisplay().getMetrics(metrics);
                                            // Worked example: densityDpi 480 gives 480*192/160 =
                                            // 576 px high. Twice that is 1152, which a 1080 px
                                            // wide screen caps at 1080, so a wide image becomes
                                            // 1080 by 576. The multiply runs before the integer
                                            // divide. Portrait and square images keep their own
                                            // size.
                                            int scaledHeight = Math.abs(metrics.densityDpi * 192 / 160);
                                            int doubledHeight = scaledHeight * 2;
                                            int widthPixels = metrics.widthPixels;
                                            int scaledWidth = doubledHeight > widthPixels ? widthPixels : doubledHeight;
                                            try {
                                                // If scaling fails, the unscaled bitmap is kept and
                                                // the style is still built.
                                                picture = Bitmap.createScaledBitmap(picture, scaledWidth, scaledHeight, true);
                                            } catch (Exception scaleException) {
                                                ZalvitraLogger.error(NotificationStyleFactory.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_STYLE_FACTORY_GET_BIG_PICTURE_NOTIFICATION_STYLE_FAILED_IMAGE_SCALE, scaleException.toString()));
                                            }
                                        }
                                        if (picture != null) {
                                            pictureStyle = new NotificationCompat.BigPictureStyle();
                                            style = pictureStyle;
                                            pictureStyle.bigPicture(picture);
                                            // The expanded view's large icon comes from a separate
                                            // "b_l_icon" load. Without that key, null is passed on
                                            // purpose.
                                            if (extras.containsKey("b_l_icon")) {
                                                pictureStyle.bigLargeIcon(ZalvitraSdk.getInstance().getImageLoader().load(extras.getString("b_l_icon")));
                                            } else {
                                                pictureStyle.bigLargeIcon(null);
                                            }
                                            // applyStyleTexts sets the texts of the picture style
                                            // from the same extras, after the images are in place.
                                            NotificationStyleFactory.applyStyleTexts(pictureStyle, extras);
                                        } else {
                                            ZalvitraLogger.info(NotificationStyleFactory.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_STYLE_FACTORY_GET_BIG_PICTURE_NOTIFICATION_STYLE_FAILED_IMAGE_DOWNLOAD));
                                            style = null;
                                        }
                                    } catch (Exception styleException) {
                                        ZalvitraLogger.error(NotificationStyleFactory.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_STYLE_FACTORY_GET_BIG_PICTURE_NOTIFICATION_STYLE_EXCEPTION, styleException.toString()));
                                        style = null;
                                    }
                                }
                            } else {
                                style = null;
                            }
                        } else {
                            style = null;
                        }
                    } else if (extras.containsKey("b_l_icon") && !extras.containsKey("img_url")) {
                        ZalvitraLogger.debug(NotificationStyleFactory.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_STYLE_FACTORY_GET_BIG_NOTIFICATION_STYLE_PICTURE));
                        if (extras.containsKey("b_l_icon")) {
                            String iconUrl = extras.getString("b_l_icon");
                            if (!StringUtils.isEmpty(iconUrl)) {
                                // A null from the loader, or an empty icon URL, ends in the text
                                // fallback below, as in the picture branch.
                                Bitmap bigLargeIcon = ZalvitraSdk.getInstance().getImageLoader().load(iconUrl);
                                if (bigLargeIcon == null) {
                                    ZalvitraLogger.debug(NotificationStyleFactory.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_STYLE_FACTORY_GET_BIG_LARGE_ICON_NOTIFICATION_STYLE_FAILED_IMAGE_URL, iconUrl));
                                    style = null;
                                } else {
                                    try {
                                        // 가로 이미지는 화면 밀도 기준 높이 192dp, 너비는 그 두 배(화면 너비 이하)로 맞춘다.
                                        if (bigLargeIcon.getWidth() > bigLargeIcon.getHeight()) {
                                            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                                            DisplayMetrics metrics = new DisplayMetrics();
                                            windowManager.getDefaultDisplay().getMetrics(metrics);
                                            int scaledHeight = Math.abs(metrics.densityDpi * 192 / 160);
                                            int doubledHeight = scaledHeight * 2;
                                            int widthPixels = metrics.widthPixels;
                                            int scaledWidth = doubledHeight > widthPixels ? widthPixels : doubledHeight;
                                            try {
                                                bigLargeIcon = Bitmap.createScaledBitmap(bigLargeIcon, scaledWidth, scaledHeight, true);
                                            } catch (Exception scaleException) {
                                                ZalvitraLogger.error(NotificationStyleFactory.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_STYLE_FACTORY_GET_BIG_LARGE_ICON_NOTIFICATION_STYLE_FAILED_IMAGE_SCALE, scaleException.toString()));
                                            }
                                        }
                                        // The style is created only after the icon bitmap is in
                                        // hand. Until then style stays unassigned, so the text
                                        // fallback can take over.
                                        if (bigLargeIcon != null) {
                                            pictureStyle = new NotificationCompat.BigPictureStyle();
                                            style = pictureStyle;
                                            pictureStyle.bigLargeIcon(bigLargeIcon);
                                            NotificationStyleFactory.applyStyleTexts(pictureStyle, extras);
                                        } else {
                                            ZalvitraLogger.info(NotificationStyleFactory.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_STYLE_FACTORY_GET_BIG_LARGE_ICON_NOTIFICATION_STYLE_FAILED_IMAGE_DOWNLOAD));
                                            style = null;
                                        }
                                    } catch (Exception styleException) {
                                        ZalvitraLogger.error(NotificationStyleFactory.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_STYLE_FACTORY_GET_BIG_LARGE_ICON_NOTIFICATION_STYLE_EXCEPTION, styleException.toString()));
                                        style = null;
                                    }
                                }
                            } else {
                                style = null;
                            }
                        } else {
                            style = null;
                        }
                    } else {
                        style = null;
                    }

                    // Text fallback: "b_body" and "b_title" are each applied only when their value
                    // is non-null. Example: a message with both keys and no image keys lands here
                    // directly and gets a BigTextStyle.
                    if (style == null) {
                        ZalvitraLogger.debug(NotificationStyleFactory.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_STYLE_FACTORY_GET_BIG_NOTIFICATION_STYLE_TEXT));
                        NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
                        style = textStyle;
                        String bigBody = null;
                        String bigTitle = null;
                        if (extras.containsKey("b_body")) {
                            bigBody = extras.getString("b_body");
                        }

                        if (extras.containsKey("b_title")) {
                            bigTitle = extras.getString("b_title");
                        }

                        if (bigBody != null) {
                            textStyle.bigText(bigBody);
                        }

                        if (bigTitle != null) {
                            textStyle.setBigContentTitle(bigTitle);
                        }
                    }

                    // Every path through the block gives a non-null style here, because the text
                    // fallback fills any null.
                    builder.setStyle(style);
                }

                try {
                    if (extras == null) {
                        ZalvitraLogger.warn(NotificationActionUtils.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_ACTION_UTILS_EXTRA_IS_NULL));
                    } else {
                        // Actions are read by index from 0 until the "pa_type_tp" value for an
                        // index is empty. With actions 0 and 2 but no 1, only action 0 is added.
                        // An exception in any addAction skips the rest, but the notification is
                        // still posted.
                        for (int actionIndex = 0; !StringUtils.isEmpty(NotificationActionUtils.getActionValue(actionIndex, extras, "pa_type_tp")); actionIndex++) {
                            NotificationActionUtils.addAction(context, builder, extras, actionIndex);
                        }
                    }
                } catch (Exception actionException) {
                    ZalvitraLogger.exception(NotificationActionUtils.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_ACTION_UTILS_EXCEPTION), actionException);
                }

                // An explicit "ac_color" wins. A malformed value leaves the color unset, and the
                // default lookup is not tried.
                if (extras != null && extras.containsKey("ac_color")) {
                    ZalvitraLogger.debug(NotificationUtils.TAG, "Using accent color for notification from extras bundle");
                    // Color.parseColor throws on a malformed value. The error is logged and the
                    // notification is posted without an accent color.
                    try {
                        builder.setColor(Color.parseColor(extras.getString("ac_color")));
                    } catch (Exception colorParseException) {
                        ZalvitraLogger.exception(NotificationUtils.TAG, "Unable to parse accent color provided in the message's extras bundle.", colorParseException);
                    }
                } else {
                    // Default lookup order: resourceCache, then the temporary config preferences,
                    // then an app color resource with the key's name, caching any value found. The
                    // last step is getIntValue with 0 as default.
                    ZalvitraLogger.debug(NotificationUtils.TAG, "Using default accent color for notification");
                    String colorKey = configProvider.appContext.getString(ZalvitraStrings.KEY_VARIABLE_DEFAULT_NOTIFICATION_ACCENT_COLOR);
                    Integer accentColor;
                    if (configProvider.resourceCache.containsKey(colorKey)) {
                        accentColor = (Integer) configProvider.resourceCache.get(colorKey);
                    } else if (configProvider.temporaryConfig.preferences.contains(colorKey)) {
                        accentColor = configProvider.temporaryConfig.preferences.getInt(colorKey, 0);
                        configProvider.resourceCache.put(colorKey, accentColor);
                        ZalvitraLogger.debug(TemporaryConfigLogger.TAG, configProvider.resourceContext.getString(ZalvitraStrings.TEMPORARY_CONFIG_PROVIDER_GET_VALUE_CONTAINS, colorKey, String.valueOf(accentColor)));
                    } else {
                        if (colorKey != null) {
                            try {
                                // The key string is also used as the name of a color-type resource
                                // in the package that PackageNameProvider returns for
                                // resourceContext. getIdentifier gives 0 when no such resource
                                // exists, which leaves the color null.
                                int colorResId = configProvider.resourceContext.getResources().getIdentifier(colorKey, configProvider.resourceContext.getString(ZalvitraStrings.DEF_TYPE_COLOR), PackageNameProvider.get(configProvider.resourceContext));
                                if (colorResId != 0) {
                                    accentColor = configProvider.resourceContext.getResources().getColor(colorResId);
                                } else {
                                    ZalvitraLogger.debug(TemporaryConfigLogger.TAG, configProvider.resourceContext.getString(ZalvitraStrings.TEMPORARY_CONFIG_PROVIDER_READ_COLOR_RESOURCE_VALUE, colorKey));
                                    accentColor = null;
                                }
                            } catch (Exception colorException) {
                                ZalvitraLogger.error(TemporaryConfigLogger.TAG, configProvider.resourceContext.getString(ZalvitraStrings.TEMPORARY_CONFIG_PROVIDER_READ_COLOR_RESOURCE_VALUE_EXCEPTION, colorKey, colorException.toString()));
                                accentColor = null;
                            }
                        } else {
                            accentColor = null;
                        }

                        // Only a color that was found is cached. A miss is not remembered, so the
                        // next lookup repeats the resource search.
                        if (accentColor != null) {
                            configProvider.resourceCache.put(colorKey, accentColor);
                            ZalvitraLogger.debug(TemporaryConfigLogger.TAG, configProvider.resourceContext.getString(ZalvitraStrings.TEMPORARY_CONFIG_PROVIDER_GET_VALUE_DEFAULT, colorKey, String.valueOf(accentColor)));
                        }
                    }

                    int colorValue;
                    if (accentColor != null) {
                        ZalvitraLogger.debug(ZalvitraConfigProvider.TAG, configProvider.appContext.getString(ZalvitraStrings.ZALVITRA_CONFIG_PROVIDER_GET_DEFAULT_NOTIFICATION_ACCENT_COLOR));
                        colorValue = accentColor;
                    } else {
                        // The last fallback reads the same key through getIntValue, so a color is
                        // always set, and it is 0 when nothing else supplies one.
                        colorValue = configProvider.getIntValue(configProvider.appContext.getString(ZalvitraStrings.KEY_VARIABLE_DEFAULT_NOTIFICATION_ACCENT_COLOR), 0);
                    }

                    builder.setColor(colorValue);
                }

                // The "p_ct" value is passed to setCategory as it is, without validation.
                if (extras != null && extras.containsKey("p_ct")) {
                    ZalvitraLogger.debug(NotificationUtils.TAG, "Setting category for notification");
                    builder.setCategory(extras.getString("p_ct"));
                } else {
                    ZalvitraLogger.debug(NotificationUtils.TAG, "Category not present in notification extras. Not setting category for notification.");
                }

                if (extras != null && extras.containsKey("p_vs")) {
                    try {
                        // Only -1, 0 and 1 are accepted. Another integer, such as "2", is logged
                        // as invalid and ignored. A non-numeric value is caught and logged, and
                        // the notification is still posted.
                        int visibility = Integer.parseInt(extras.getString("p_vs"));
                        if (visibility != 1 && visibility != 0 && visibility != -1) {
                            ZalvitraLogger.error(NotificationUtils.TAG, "Received invalid notification visibility " + visibility);
                        } else {
                            ZalvitraLogger.debug(NotificationUtils.TAG, "Setting visibility for notification");
                            builder.setVisibility(visibility);
                        }
                    } catch (Exception visibilityException) {
                        ZalvitraLogger.exception(NotificationUtils.TAG, "Failed to parse visibility from notificationExtras", visibilityException);
                    }
                }

                // The badge count from "pn_bc" is applied only from API 26. An empty value is
                // skipped, and a non-integer value such as "five" is logged without stopping the
                // post.
                if (Build.VERSION.SDK_INT >= 26) {
                    String badgeCount = extras != null ? extras.getString("pn_bc", null) : null;
                    if (!StringUtils.isEmpty(badgeCount)) {
                        try {
                            builder.setNumber(Integer.parseInt(badgeCount));
                        } catch (NumberFormatException badgeException) {
                            ZalvitraLogger.exception(NotificationUtils.TAG, "Caught exception while setting number on notification.", badgeException);
                        }
                    }
                }

                // Posts under the shared tag. An existing notification with the same tag and id is
                // replaced, not duplicated.
                mNotificationManager.notify("push_notification_tag", notificationId, builder.build());
            }

            try {
                // Runs for deleted-message notices and for posted messages alike, with the extras
                // read again from the intent. Its failures are logged and do not affect a
                // notification already posted. An uncaught exception earlier in the posting path
                // ends onReceive before this line.
                NotificationUtils.handleNotificationReceived(context, intent.getExtras());
            } catch (Exception receivedException) {
                ZalvitraLogger.exception(NotificationUtils.TAG, context.getString(ZalvitraStrings.ZALVITRA_NOTIFICATION_UTILS_HANDLE_NOTIFICATION_RECEIVED_EXCEPTION), receivedException);
            }
        }
    }
}
