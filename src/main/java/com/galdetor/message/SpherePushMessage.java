/*
 * Handles push consent, FCM token storage and incoming push payloads on top of the analytics
 * EventHandler. The consent and token setters return at once when analytics is not configured.
 * Otherwise they queue work on the TaskExecutor that compares the new value with PushPreferences;
 * only when it differs, or for consent was never set, the work stores it and calls refresh, which
 * reloads and syncs state through the EventHandler's PushRepository. handleMessageIntent logs a
 * push event and requests an upload once per message id, using the static lastMessageId.
 * handleMessageReceived parses a data map and passes it to PushDisplayer. Every public method
 * except refresh catches Throwable and logs it, returning false or doing nothing on failure.
 */
package com.galdetor.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galdetor.analytics.SphereAnalytics;

import java.util.Map;
import java.util.concurrent.Callable;

import unnamed.AnalyticsUploader;
import unnamed.DeviceInfoProvider;
import unnamed.EventHandler;
import unnamed.PushData;
import unnamed.PushDisplayer;
import unnamed.PushMessageParser;
import unnamed.PushPreferences;
import unnamed.PushRepository;
import unnamed.SafeRunnable;
import unnamed.SphereLogger;
import unnamed.StringUtils;
import unnamed.TaskExecutor;

/**
 * Sphere Push Message
 */
public class SpherePushMessage {


    /**
     * Requires analytics to be configured, because getSphereContext calls the EventHandler without
     * a null check.
     */
    public static Context getContext(){
        return getSphereContext();
    }

    private static Context getSphereContext(){
        EventHandler eventHandler = getEventHandler();
        return eventHandler.getContext();
    }

    private static EventHandler getEventHandler(){
        return SphereAnalytics.getEventHandler();
    }

    private static TaskExecutor getTaskExecutor(){
        return TaskExecutor.getInstance();
    }

    /**
     * Like getSphereContext, this expects a non-null EventHandler. Only the repository it returns
     * may be null.
     */
    private static PushRepository getPushRepository(){
        EventHandler eventHandler = getEventHandler();
        return eventHandler.getPushRepository();
    }

    private static boolean isAnalyticsConfigured(){
        return SphereAnalytics.isConfigured();
    }


    /**
     * Set Information Message status.
     * @param agree boolean
     */
    public static void agreePushMessageForInformation(final boolean agree){
        // The preference is read and written on the TaskExecutor, not on the caller's thread; this
        // method only queues the work.
        try{
            if(isAnalyticsConfigured() == false){
                return;
            }

            SafeRunnable runnable = new SafeRunnable(){
                @Override
                public void runSafely(){
                    Context context = getContext();

                    boolean currentAgree = PushPreferences.getInformation(context);
                    boolean isSet = PushPreferences.isInformationSet(context);

                    // A write and refresh happen only on a real change. For example, stored true,
                    // flag set and agree true does nothing. A first-ever call always writes, even
                    // when agree equals the value getInformation returned.
                    if(isSet == false || currentAgree != agree){
                        PushPreferences.setInformation(context, agree);
                        refresh();
                    }

                    // The log line is written on every call at debug level, whether or not
                    // anything changed.
                    if(SphereLogger.isDebugEnabled() == true){
                        SphereLogger.logInfo("SpherePushMessage", "Push message for information: " + agree);
                    }
                }
            };

            getTaskExecutor().execute(runnable);
        }
        catch(Throwable te){
            SphereLogger.logException(te);
        }
    }


    /**
     * Set Advertisement Message status.
     * @param agree boolean
     */
    public static void agreePushMessageForAdvertisement(final boolean agree){
        try{
            if(isAnalyticsConfigured() == false){
                return;
            }

            // As with information consent, the comparison and write run later on the executor
            // thread.
            SafeRunnable runnable = new SafeRunnable(){
                @Override
                public void runSafely(){
                    Context context = getContext();

                    boolean currentAgree = PushPreferences.getAdvertisement(context);
                    boolean isSet = PushPreferences.isAdvertisementSet(context);

                    // An unset flag forces a write, so the first explicit choice is always
                    // persisted and synced, even if it matches the default.
                    if(isSet == false || currentAgree != agree){
                        PushPreferences.setAdvertisement(context, agree);
                        refresh();
                    }

                    if(SphereLogger.isDebugEnabled() == true){
                        SphereLogger.logInfo("SpherePushMessage", "Push message for advertisement: " + agree);
                    }
                }
            };

            getTaskExecutor().execute(runnable);
        }
        catch(Throwable te){
            SphereLogger.logException(te);
        }
    }

    /**
     * Set Night Message status.
     * @param agree boolean
     */
    public static void agreePushMessageAtNight(final boolean agree){
        try{
            if(isAnalyticsConfigured() == false){
                return;
            }

            // Same queued read, compare, write and refresh as the other two consent setters, but
            // for the at-night preference.
            SafeRunnable runnable = new SafeRunnable(){
                @Override
                public void runSafely(){
                    Context context = getContext();

                    boolean currentAgree = PushPreferences.getAtNight(context);
                    boolean isSet = PushPreferences.isAtNightSet(context);

                    // With the flag set and stored false, passing false again skips both the write
                    // and the refresh.
                    if(isSet == false || currentAgree != agree){
                        PushPreferences.setAtNight(context, agree);
                        refresh();
                    }

                    if(SphereLogger.isDebugEnabled() == true){
                        SphereLogger.logInfo("SpherePushMessage", "Push message at night: " + agree);
                    }
                }
            };

            getTaskExecutor().execute(runnable);
        }
        catch(Throwable te){
            SphereLogger.logException(te);
        }
    }

    /**
     * Every setter here calls this after a stored value changes. It runs on whatever thread calls
     * it.
     */
    public static void refresh(){
        refreshPushState();
    }

    private static void refreshPushState(){
        PushRepository pushRepository = getPushRepository();
        // Returns silently when the EventHandler has no repository.
        if(pushRepository == null){
            return;
        }

        // State is loaded before it is synced, so each sync follows a fresh load.
        pushRepository.loadState();
        pushRepository.syncState();
    }


    /**
     * Returns true whenever the intent carries push data, even when the id repeats and nothing is
     * logged. It returns false for a null intent, missing data or any failure.
     */
    public static boolean handleMessageIntent(Intent intent, String callerMethod){
        if(intent == null){
            return false;
        }

        boolean result = false;
        try{
            Bundle bundle = intent.getExtras();
            // When the top-level extras lack push data, it looks under the notification bundle's
            // data bundle instead. This lookup is inside the try, so any failure there ends in the
            // catch with a false result.
            if(PushMessageParser.hasPushData(bundle) == false){
                // check firebase message notification
                if(bundle != null && bundle.containsKey("notification") == true){
                    bundle = bundle.getBundle("notification").getBundle("data");
                }
            }

            if(PushMessageParser.hasPushData(bundle) == true){
                result = true;

                String messageId = PushMessageParser.getMessageId(bundle);
                // A null id is never logged but still yields true. Two intents in a row that carry
                // id m1 log one event.
                if(messageId != null && messageId.equals(lastMessageId) == false){
                    String type = PushMessageParser.getMessageType(bundle);
                    String title = PushMessageParser.getTitle(bundle);
                    Bundle deviceInfo = DeviceInfoProvider.getInstance().getDeviceInfo();
                    String deviceInfoStr = AnalyticsUploader.getDeviceInfoString(deviceInfo);
                    String channel = PushMessageParser.getChannel(bundle);
                    // A message without a channel is logged with channel bg.
                    if(channel == null){
                        channel = "bg";
                    }
                    AnalyticsUploader.logPushEvent(messageId, deviceInfoStr, channel, title, type, callerMethod);
                    // An upload is requested right after each logged push event.
                    SphereAnalytics.requestUpload();

                    // The id is stored only after logging succeeds, so a failure above leaves it
                    // eligible to be logged on the next intent.
                    lastMessageId = messageId;
                }

                if(SphereLogger.isVerboseEnabled() == true){
                    SphereLogger.logDebug("SpherePushMessage", "handleMessageIntent, intent:" + '\n' + intent);
                }
            }
        }
        catch(Throwable te){
            SphereLogger.logException(te);
        }

        return result;
    }

    /**
     * Only the most recent id is kept, so ids that alternate, as in m1, m2, m1, are logged each
     * time.
     */
    private static String lastMessageId;

    /**
     * Returns the PushDisplayer result when the map parses to push data, and false when parseData
     * yields null. getContext is called inside the try, so an unconfigured analytics state ends in
     * the catch.
     */
    public static boolean handleMessageReceived(Map<String, String> data){
        boolean result = false;

        try{
            PushData pushData = PushMessageParser.parseData(data);
            if(pushData != null){
                result = PushDisplayer.showPushMessage(getContext(), pushData, data);
                if(SphereLogger.isDebugEnabled() == true){
                    SphereLogger.logInfo("SpherePushMessage", "showPushMessage:" + result);
                }

                if(SphereLogger.isVerboseEnabled() == true){
                    SphereLogger.logDebug("SpherePushMessage", "handleMessageReceived, data:" + '\n' + data);
                }
            }

            if(SphereLogger.isDebugEnabled() == true){
                SphereLogger.logInfo("SpherePushMessage", "handleMessageReceived:" + result);
            }
        }
        catch(Throwable te){
            SphereLogger.logException(te);
        }

        return result;
    }

    public static boolean handleNewIntent(Intent intent){
        // Tags the logged event with onNewIntent as the caller method.
        boolean result = handleMessageIntent(intent, "onNewIntent");
        if(SphereLogger.isDebugEnabled() == true){
            SphereLogger.logInfo("SpherePushMessage", "handleNewIntent:" + result);
        }

        return result;
    }

    /**
     * Reads the stored token through the executor and reports whether it is non-null and
     * non-empty. false is passed to executeWithDefault as the default, and it is also returned
     * when analytics is unconfigured or a call throws.
     */
    public static boolean hasFcmToken(){
        try{
            if(isAnalyticsConfigured() == false){
                return false;
            }

            Callable<Boolean> callable = new Callable<Boolean>(){
                @Override
                public Boolean call(){
                    Context context = getContext();
                    String token = PushPreferences.getFcmToken(context);
                    return (token != null && !token.isEmpty());
                }
            };

            return getTaskExecutor().executeWithDefault(callable, false);
        }
        catch(Throwable te){
            SphereLogger.logException(te);
            return false;
        }
    }

    public static boolean isSpherePushMessage(Map<String, String> data){
        try{
            // Any parser failure is reported as not a Sphere message instead of being thrown.
            return PushMessageParser.isSpherePushMap(data);
        }
        catch(Throwable te){
            SphereLogger.logException(te);
            return false;
        }
    }

    public static void setFcmToken(String token){
        try{
            if(isAnalyticsConfigured() == false){
                return;
            }

            // Only the read, compare and write are queued. An unchanged token, as judged by
            // StringUtils.equals, triggers neither a write nor a refresh.
            SafeRunnable runnable = new SafeRunnable(){
                @Override
                public void runSafely(){
                    Context context = getContext();
                    String prevToken = PushPreferences.getFcmToken(context);
                    if(StringUtils.equals(token, prevToken) == false){
                        PushPreferences.setFcmToken(context, token);
                        refresh();
                    }

                    if(SphereLogger.isDebugEnabled() == true){
                        SphereLogger.logInfo("SpherePushMessage", "setFcmToken: " + token);
                    }
                }
            };

            getTaskExecutor().execute(runnable);
        }
        catch(Throwable te){
            SphereLogger.logException(te);
        }
    }

}
