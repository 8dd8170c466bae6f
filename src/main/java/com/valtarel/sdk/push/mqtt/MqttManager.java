/*
 * Keeps a single process-wide MQTT connection to the push broker, using the Paho async client.
 * connect stores the user and device ids in static fields, builds the broker URL and creates the
 * connection on first use; on later calls it instead disconnects the existing one. It also bumps a
 * persisted sequence id. connectWithListener then registers the finish listener and starts the
 * asynchronous connect. On success the client subscribes to the user id topic, and each message
 * that arrives becomes a notification. A lost connection closes the client, builds a new one and
 * reconnects, while a failed connect closes the client and calls the finish listener.
 */
package com.valtarel.sdk.push.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import apms.ApmsLog;
import apms.ApmsSettings;
import apms.ApmsStore;
import apms.PrefsHelper;

import java.io.ByteArrayInputStream;

import util.SslFactories;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttManager {

    /**
     * Persisted under closeHandlerKey between runs; it is also the what code the timeout handler
     * reacts to and cancelTimeout removes.
     */
    private static int sequenceId = 0;
    private final static String closeHandlerKey = "KEY_HANDLER_CLOSE_ID";

    private Context context;
    private String serverUrl;
    private PrefsHelper preferences;

    /**
     * These statics are shared by every caller in the process. The instance keeps the context it
     * was first created with, and contexts passed to later getOrCreate calls are ignored.
     */
    private static MqttManager instance;
    private static MqttConnection connection;
    private static String userId;
    private static String deviceId;

    public static String getUserId() {
        return userId;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static int getSequenceId() {
        return sequenceId;
    }

    private MqttManager(Context context) {
        this.context = context;
    }

    /**
     * Throws if getOrCreate has not yet run in this process.
     */
    public static MqttManager getInstance() {
        if (instance == null)
            throw new RuntimeException();
        return instance;
    }

    public static MqttManager getOrCreate(Context context) {
        if (instance == null) {
            instance = new MqttManager(context);
        }
        return instance;
    }

    public interface FinishListener {
        void onFinish();
    }

    public MqttConnection getConnection() {
        return connection;
    }

    /**
     * Only the first call builds the connection. Later calls update the static ids and the
     * manager's URL, but the existing connection keeps the scheme, URL and options it was built
     * with.
     */
    public MqttConnection connect(String userId, String scheme, String serverHost, int serverPort) {
        MqttManager.userId = userId;
        serverUrl = scheme + "://" + serverHost + ":" + serverPort;
        MqttManager.deviceId = ApmsSettings.getAppKey(context);
        this.preferences = new PrefsHelper(context);

        if (connection == null) {
            connection = new MqttConnection(context, scheme, serverUrl);
            // configure runs after userId and deviceId are set above, because it copies them into
            // the login options.
            connection.configure();
            connection.createClient(serverUrl);
        } else {
            // Blocks until the graceful disconnect finishes, so the following connectWithListener
            // starts from a disconnected client.
            connection.disconnect();
        }

        // Sequence id doubles as the timeout handler's message id; it wraps back to 1000
        sequenceId = preferences.getIntOrDefault(closeHandlerKey, 1000) + 1;
        if (sequenceId > 1_000_000) {
            sequenceId = 1000;
        }
        preferences.putInt(closeHandlerKey, sequenceId);

        return connection;
    }

    /**
     * Wraps one Paho client together with its connect options, connection callbacks and the
     * listener that is told when the connection ends.
     */
    public static class MqttConnection {
        private FinishListener finishListener;
        private Context context;
        private MqttAsyncClient client;
        private MqttConnectOptions options;
        private IMqttActionListener actionListener = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                ApmsLog.logDebug("[ connection success ] ");
                // The device's messages come on its own topic, the app user id it logs in with.
                try {
                    // Subscribes with QoS 1, so the broker delivers each message at least once.
                    asyncActionToken.getClient().subscribe(getUserId(), 1);
                } catch (MqttException e) {
                    ApmsLog.logError("[ subscribe ] " + e.getMessage());
                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable e) {
                ApmsLog.logDebug("[ connection failure internal ]");
                try {
                    // Zero quiesce and zero disconnect timeouts mean the client neither waits for
                    // in-flight work nor for the broker to acknowledge.
                    asyncActionToken.getClient().disconnectForcibly(0, 0);
                    ((MqttAsyncClient) asyncActionToken.getClient()).close(true);
                    if (client != null) {
                        client.close(true);
                    }
                    // A null client makes the next connect() call configure the options and create
                    // a fresh client.
                    client = null;
                } catch (Exception e1) {
                    ApmsLog.logDebug("close error : " + e1.getMessage());
                } finally {
                    // Runs in finally, so the listener is told about the failure even when closing
                    // throws.
                    if (finishListener != null) {
                        finishListener.onFinish();
                    }
                }
            }
        };
        private MqttCallback callback = new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                ApmsLog.logDebug("connectionLost: " + cause.getMessage());
                try {
                    // Waits up to 60000 ms for the forced disconnect, then closes the client so
                    // its resources are released before it is replaced.
                    client.disconnectForcibly(60000L);
                    client.close(true);
                } catch (MqttException e) {
                    ApmsLog.logDebug(e.getMessage());
                } catch (Exception e) {
                    ApmsLog.logDebug("close error : " + e.getMessage());
                }
                if (client != null) {
                    client.setCallback(null);
                }
                client = null;
                // Rebuilds the options and the client, because client was set to null above, and
                // then reconnects with the same listener.
                connect();
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                try {
                    ApmsLog.logDebug("[ message arrived ]");
                    ApmsLog.logVerbose("messageArrived: " + topic + ", " + message.toString());
                    // The payload, taken as a string, goes to the notification builder. Errors are
                    // logged here so they do not reach the Paho callback thread.
                    PushManager.generateNotification(context, message.toString(), false);
                } catch (Exception e) {
                    ApmsLog.logError(e.toString());
                }

            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                ApmsLog.logVerbose("Message delivery complete.");
            }
        };
        private String scheme;
        private String serverUrl;
        private Handler timeoutHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Only a message whose what equals the current sequence id closes the connection;
                // messages queued under an older id are ignored.
                if (msg.what == getSequenceId()) {
                    this.removeMessages(getSequenceId());
                    close();
                }
            }
        };

        /**
         * Removes pending close messages for the current sequence id only.
         */
        public void cancelTimeout() {
            timeoutHandler.removeMessages(getSequenceId());
        }

        private void configure() {
            options = new MqttConnectOptions();
            // Only the "ssl" scheme builds a TLS socket factory, from the server certificate and
            // password stored in config.
            if ("ssl".equals(scheme)) {
                try {
                    String cert = ApmsStore.getConfigValue(context, "ssl_sign_key"); //Server Cert
                    String pass = ApmsStore.getConfigValue(context, "ssl_sign_pass"); //Server Cert Password

                    options.setSocketFactory(SslFactories.createSocketFactory(new ByteArrayInputStream(cert.getBytes()), pass));
                } catch (Exception e) {
                    ApmsLog.logError("[[ ConnectInfo ]] " + e.getMessage());
                    return;
                }
            }
            // A clean session keeps no subscriptions or queued messages from earlier sessions. The
            // connect timeout is in seconds, and the app key serves as the password.
            options.setCleanSession(true);
            options.setConnectionTimeout(30);
            options.setUserName(getUserId());
            options.setPassword(getDeviceId().toCharArray());
        }

        /**
         * Forces a disconnect only when the client is still connected, but tells the finish
         * listener in every case.
         */
        private void close() {
            if (client != null) {
                boolean isConnect = client.isConnected();
                ApmsLog.logDebug("[[ close ]] isConnect: " + isConnect);
                if (isConnect) {
                    try {
                        client.disconnectForcibly(0, 0);
                        client.close(true);
                        client = null;
                    } catch (MqttException e) {
                        ApmsLog.logInfo("[[ close ]] " + e.getMessage());
                    } catch (Exception e) {
                    }
                }
            } else {
                ApmsLog.logInfo("[[ disconnect ]] client is null");
            }

            if (finishListener != null) {
                finishListener.onFinish();
            }
        }

        /**
         * Unlike close, this keeps the client object and the listener untouched, so connect can
         * reuse the same client.
         */
        private void disconnect() {
            if (client != null) {
                boolean isConnect = client.isConnected();
                ApmsLog.logDebug("[[ beforeStopAfterRun ]] isConnect: " + isConnect);
                if (isConnect) {
                    try {
                        IMqttToken disconnectToken = client.disconnect(0, null, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                ApmsLog.logDebug("[[ beforeStopAfterRun ]] sending Disconnected");
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable e) {
                                ApmsLog.logError("Disconnect error");
                            }
                        });
                        // Blocks the caller until the disconnect finishes or fails.
                        disconnectToken.waitForCompletion();
                    } catch (MqttException e) {
                        ApmsLog.logInfo("[[ beforeStopAfterRun ]] " + e.getMessage());
                    } catch (Exception e) {
                    }
                }
            }
        }

        private void createClient(String serverUrl) {
            try {
                // The user id is the MQTT client id. Messages are persisted in memory only, so
                // nothing survives a restart. If construction fails, client keeps its previous
                // value.
                client = new MqttAsyncClient(serverUrl, getUserId(), new MemoryPersistence());
            } catch (MqttException e) {
                ApmsLog.logError(e.getMessage());
            }
        }

        private synchronized void connect() {
            try {
                if (client == null) {
                    configure();
                    createClient(serverUrl);
                }
                // The callback is set on every connect because connectionLost removes it from the
                // old client.
                client.setCallback(callback);
                // The user id is passed as the token's user context, and actionListener receives
                // the result asynchronously.
                client.connect(options, getUserId(), actionListener);
            } catch (MqttSecurityException e) {
                ApmsLog.logError("[[ start ]] " + e.getMessage());
            } catch (MqttException e) {
                ApmsLog.logError("[[ start ]] " + e.getMessage());
            }
        }

        public synchronized void connectWithListener(FinishListener finishListener) {
            // A null listener keeps whatever listener was set before.
            if (finishListener != null) {
                this.finishListener = finishListener;
            }
            connect();
        }

        private MqttConnection(Context context, String scheme, String serverUrl) {
            this.context = context;
            this.scheme = scheme;
            this.serverUrl = serverUrl;
        }
    }
}
