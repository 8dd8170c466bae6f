/*
 * Starts the MQTT push connection each time the service receives a start command. Each command
 * reads the broker URI from settings and, for the start actions, briefly wakes the device. It then
 * passes the stored user id, scheme, host and port to MqttManager, which builds or reuses the
 * connection and connects asynchronously. When MqttManager calls the finish listener, the service
 * stops itself with the last intent it received. With no stored user id, the service stops at once
 * and never connects.
 */
package com.valtarel.sdk.push.mqtt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import apms.ApmsLog;
import apms.ApmsSettings;

import java.net.URI;
import java.net.URISyntaxException;

public class MQTTService extends Service {
    /**
     * Parsed once in onCreate; if that parse failed it is still null, and onStartCommand parses it
     * again.
     */
    private URI serverUri;
    /**
     * The most recent non-null start intent; both stopService calls pass it to stop this service.
     */
    private Intent lastIntent;

    /**
     * The what code that marks the delayed wake-lock release message, so handleMessage can tell it
     * from any other message.
     */
    final int stopMessageWhat = 34590;
    final long stopDelayMillis = 30 * 1000; // 30초
    /**
     * Created lazily on the first start action and never reference counted, so one release undoes
     * any number of acquires.
     */
    private PowerManager.WakeLock wakeLock;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Start actions that arrive while the screen is off each queue a release message. With
            // starts at 0 s and 10 s, messages are due at 30 s and 40 s. The first one releases
            // the lock and the removeMessages call below drops the 40 s message.
            if (msg.what == stopMessageWhat) {
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (wakeLock != null && wakeLock.isHeld())
                            wakeLock.release();
                    }
                });
                // Clears every other pending release message, because the lock is not reference
                // counted and one release is enough.
                this.removeMessages(stopMessageWhat);
            }
        }
    };

    @Override
    public void onCreate() {
        ApmsLog.logVerbose("onCreate()");
        super.onCreate();

        try {
            // On a syntax error the URI stays null, and the next start command retries the parse.
            serverUri = new URI(ApmsSettings.getMqttServerUrl(getApplicationContext()));
        } catch (URISyntaxException e) {
            ApmsLog.logError(e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // getInstance throws a RuntimeException if getOrCreate was never called; the empty catch
        // absorbs that, so destroying an unused service does not crash.
        try {
            if(MqttManager.getInstance().getConnection() != null) {
                MqttManager.getInstance().getConnection().cancelTimeout();
            }
        } catch (Exception e) {
        }

        ApmsLog.logDebug("onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        ApmsLog.logVerbose("onStartCommand()");
        ApmsLog.logVerbose("startId: " + startId);
        try {
            if (serverUri == null)
                serverUri = new URI(ApmsSettings.getMqttServerUrl(getApplicationContext()));

            String scheme = serverUri.getScheme();
            String serverHost = serverUri.getHost();
            // URI.getPort returns -1 when the URL names no port, and that value is passed on
            // unchanged to build the broker URL.
            int serverPort = serverUri.getPort();

            String receivedAction = null;
            if (intent != null) {
                lastIntent = intent;
                // The action comes from the "intentAction" string extra, not from
                // Intent.getAction.
                receivedAction = intent.getStringExtra("intentAction");
                ApmsLog.logDebug("receivedAction : " + receivedAction);

                if ("MQTT.START".equals(receivedAction) || "MQTT.FORCE_START".equals(receivedAction)) {
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // One lock is built on the first start action and reused; it is acquired only
                    // while the screen is off and is released 30 seconds later by the handler.
                    if (wakeLock == null) {
                        // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on
                        // dimmed, instead of only keeping an already-lit screen on.
                        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:mywakelocktag");
                        wakeLock.setReferenceCounted(false);
                    }
                    // When the screen is already on, the lock is not taken and no release message
                    // is queued.
                    if (!pm.isScreenOn()) {
                        wakeLock.acquire();
                        handler.sendEmptyMessageDelayed(stopMessageWhat, stopDelayMillis);
                    }
                }
            }

            // The user id doubles as the MQTT client id, login name and subscribed topic, so
            // without it there is nothing to connect as.
            String userId = ApmsSettings.getUserId(getApplicationContext());
            if(TextUtils.isEmpty(userId)) {
                try {
                    ApmsLog.logInfo("AppUserId is null, Please DeviceCert first");
                    this.stopService(lastIntent);
                } catch (Exception e) {
                }
                return START_NOT_STICKY;
            }
            // connect stores the ids and prepares the connection, and it must run before
            // connectWithListener, which starts the asynchronous connect. The listener fires on a
            // failed connect or a close.
            MqttManager.getOrCreate(getApplicationContext())
                    .connect(userId, scheme, serverHost, serverPort)
                    .connectWithListener(new MqttManager.FinishListener() {
                        @Override
                        public void onFinish() {
                            try {
                                ApmsLog.logInfo("[[ service stop ]]");
                                stopService(lastIntent);
                            } catch (Exception e) {
                            }
                        }
                    });

            // START_NOT_STICKY tells the system not to recreate the service after it is killed; a
            // new start intent is needed.
            return START_NOT_STICKY;
        } catch (Exception e) {
            // Any exception here ends the command after logging, for example a URI that cannot be
            // parsed or a failure in connect.
            ApmsLog.logError(e.getMessage());

            return START_NOT_STICKY;
        }
    }


    /**
     * Binding is not supported; clients only talk to the service through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
