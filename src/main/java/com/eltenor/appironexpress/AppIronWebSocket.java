package com.eltenor.appironexpress;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okio.ByteString;

/**
 * One WebSocket connection over TLS to the integrity server (OkHttp), whose answer comes to the
 * MessageCallback through AppIronWebSocketListener: a binary answer is a success, a text answer
 * or a failure an error.
 */
public class AppIronWebSocket {

    public interface MessageCallback {
        void onSuccess(AppIronWebSocketListener listener);

        void onError(AppIronWebSocketListener listener);
    }

    private final OkHttpClient client;
    private final AppIronWebSocketListener listener;
    private WebSocket webSocket;
    private volatile boolean answeredWithText = false;

    public AppIronWebSocket(int connectTimeoutMillis, int readTimeoutMillis) {
        client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS)
                .build();
        listener = new AppIronWebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                answeredWithText = true;
                super.onMessage(webSocket, text);
            }
        };
    }

    public void connect(String host, int port, MessageCallback callback) {
        listener.setMessageCallback(callback);
        HttpUrl url = new HttpUrl.Builder().scheme("https").host(host).port(port).build();
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), listener);
    }

    public boolean send(byte[] message) {
        return listener.sendMessage(webSocket, ByteString.of(message));
    }

    /**
     * Whether the server answered (with text: a refusal) rather than the connection failing.
     */
    public boolean isAnsweredWithText() {
        return answeredWithText;
    }

    public void close() {
        if (webSocket != null) {
            listener.close(webSocket);
        }
        client.dispatcher().executorService().shutdown();
    }
}
