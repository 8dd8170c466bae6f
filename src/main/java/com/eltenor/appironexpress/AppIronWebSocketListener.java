/*
 * Receives OkHttp WebSocket events for one exchange of binary messages and hands outcomes to a
 * single MessageCallback. A binary frame is stored and reported through onSuccess. A text frame or
 * a transport failure sets an error text and is reported through onError, so the callback reads
 * the result back with getMessage or getError on the listener it receives. onClosing records that
 * the peer began the close handshake, and close checks that flag before starting its own. Binary
 * frames and failures that arrive with no callback set are stored but not reported.
 */
package com.eltenor.appironexpress;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.jetbrains.annotations.NotNull;

public class AppIronWebSocketListener extends WebSocketListener {
    private AppIronWebSocket.MessageCallback messageCallback;

    private ByteString successByteMessage;
    private String errorMessage;
    private static String TAG = "[AIWebSocketListener]";
    private static int NORMAL_CLOSURE_STATUS = 1000;
    /**
     * Set once the server starts closing and never reset, so from then on close() sends nothing.
     */
    private boolean onClosing = false;

    public AppIronWebSocketListener() {
    }

    @Override
    public void onOpen(@NotNull WebSocket webSocket, @NotNull Response response) {
        StringBuilder b = new StringBuilder();
        b.append("Opened: ").append(response.message());
    }

    @Override
    public void onMessage(@NotNull WebSocket webSocket, @NotNull ByteString bytes) {
        StringBuilder b = new StringBuilder();
        b.append("OnMessage: ").append(bytes.hex());

        // Stored before the callback runs so that getMessage returns this frame from inside
        // onSuccess; each later frame overwrites it.
        successByteMessage = bytes;
        if (messageCallback != null) {
            messageCallback.onSuccess(this);
        }
    }

    @Override
    public void onMessage(@NotNull WebSocket webSocket, @NotNull String text) {
        StringBuilder b = new StringBuilder();
        b.append("onMessageText: ").append(text);
        // Text frames are not an accepted reply; the error is set before onError so getError can
        // read it there.
        errorMessage = "Unsupported string response type";
        messageCallback.onError(this);
    }

    @Override
    public void onFailure(@NotNull WebSocket webSocket, @NotNull Throwable t, Response r) {
        // A Throwable's message can be null; the fallback keeps getError non-null after any
        // failure.
        errorMessage = t.getMessage() != null ? t.getMessage() : "Unknown error.";
        if (messageCallback != null) {
            messageCallback.onError(this);
        }
    }

    @Override
    public void onClosing(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
        StringBuilder b = new StringBuilder();
        b.append("Closing: ").append(code).append(" [").append(reason).append("]");
        onClosing = true;
    }

    @Override
    public void onClosed(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
        StringBuilder b = new StringBuilder();
        b.append("Closed: ").append(code).append(" [").append(reason).append("]");
    }

    public boolean sendMessage(@NotNull WebSocket webSocket, ByteString message) {
        StringBuilder b = new StringBuilder();
        b.append("SendMessage: ").append(message.hex().substring(8));
        // Returns OkHttp's send result, which is false when the message cannot be queued, for
        // example once the socket is closing or closed.
        return webSocket.send(message);
    }

    public void close(@NotNull WebSocket webSocket) {
        // Skips the close frame if the peer already started closing, so this side does not start a
        // second close; 1000 is the WebSocket normal-closure code.
        if (! onClosing)
            webSocket.close(NORMAL_CLOSURE_STATUS, "finish communications");
    }

    public ByteString getMessage() {
        return successByteMessage;
    }

    public String getError() {
        return errorMessage;
    }

    /**
     * Single callback slot; each call replaces the earlier callback.
     */
    public void setMessageCallback(AppIronWebSocket.MessageCallback callback) {
        messageCallback = callback;
    }
}
