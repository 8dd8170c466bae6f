/*
 * Runs an app integrity check against a server. buildRequest() turns the package name, version and
 * signing certificate hash into a JSON request, once. verifyApp() sends it over a fresh
 * AppIronWebSocket per attempt and waits on a latch the socket's callback releases. A binary
 * answer becomes an AppIronResult through readResult(). A text answer ends the check at once with
 * ERROR_REFUSED, while a failed or silent connection is retried until the attempts run out.
 */
package com.eltenor.appironexpress;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The integrity check at start: sends the integrity server at host:port what the app is (package,
 * version, hash of its signing certificate) over a WebSocket and takes back the device id and
 * token of a registered app, or an error.
 */
public class AppIronExpress {
    /** The app's own package information could not be read. */
    public static final int ERROR_APP_INFO = 9001;
    /** The server refused the app. */
    public static final int ERROR_REFUSED = 9002;
    /** No answer from the server within the timeouts, after every retry. */
    public static final int ERROR_NO_ANSWER = 9003;
    /** The server's answer could not be read. */
    public static final int ERROR_BAD_ANSWER = 9004;

    private final Context context;
    private final String host;
    private final int port;
    /**
     * Both timeouts are milliseconds, passed to OkHttp and summed for the wait on each attempt.
     */
    private final int connectTimeout;
    private final int readTimeout;
    private final int retryCount;

    public AppIronExpress(Context context, String host, int port, int connectTimeout, int readTimeout, int retryCount) {
        this.context = context;
        this.host = host;
        this.port = port;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.retryCount = retryCount;
    }

    /**
     * The native library's check that AppIronExpressService answers.
     */
    public static native boolean U1UlNilHNHII();

    /**
     * Blocks until the server answers; run it off the main thread.
     */
    public AppIronResult verifyApp() throws AppIronException {
        // The request is built before any connection, so an unreadable package fails with
        // ERROR_APP_INFO without contacting the server.
        byte[] request = buildRequest();
        String lastError = null;
        // At least one attempt is always made: a retryCount of 0 or less still tries once, and 3
        // tries three times.
        for (int attempt = 0; attempt < Math.max(1, retryCount); attempt++) {
            // One-element arrays let the anonymous callback write results from OkHttp's thread.
            // countDown() before await() returning makes those writes visible here.
            final CountDownLatch answered = new CountDownLatch(1);
            final boolean[] success = {false};
            final AppIronWebSocketListener[] answer = {null};
            // Each attempt gets a new socket because close() shuts down that socket's own OkHttp
            // dispatcher.
            AppIronWebSocket socket = new AppIronWebSocket(connectTimeout, readTimeout);
            try {
                socket.connect(host, port, new AppIronWebSocket.MessageCallback() {
                    @Override
                    public void onSuccess(AppIronWebSocketListener listener) {
                        success[0] = true;
                        answer[0] = listener;
                        answered.countDown();
                    }

                    @Override
                    public void onError(AppIronWebSocketListener listener) {
                        answer[0] = listener;
                        answered.countDown();
                    }
                });
                socket.send(request);
                // The wait is bounded by the sum of both timeouts, for example 5000 + 10000 ms
                // waits 15 s.
                if (!answered.await(connectTimeout + readTimeout, TimeUnit.MILLISECONDS)) {
                    lastError = "no answer";
                    // The finally block still closes this attempt's socket before the next one
                    // starts.
                    continue;
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored and no further attempts are made.
                Thread.currentThread().interrupt();
                throw new AppIronException(ERROR_NO_ANSWER, "interrupted");
            } finally {
                socket.close();
            }
            // A binary answer is read as UTF-8 JSON, and unreadable JSON throws ERROR_BAD_ANSWER
            // without a retry.
            if (success[0]) {
                return readResult(answer[0].getMessage().utf8());
            }
            // A text answer means the server replied and refused, so it is thrown at once instead
            // of retried.
            if (socket.isAnsweredWithText()) {
                throw new AppIronException(ERROR_REFUSED, answer[0].getError());
            }
            // A failed connection keeps its error as the message in case no later attempt
            // succeeds.
            lastError = answer[0].getError();
        }
        // The message is the last attempt's error, or "no answer" if that attempt timed out.
        throw new AppIronException(ERROR_NO_ANSWER, lastError);
    }

    private byte[] buildRequest() throws AppIronException {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            String certHash = "";
            // Only the first signer's certificate is hashed.
            if (info.signatures != null && info.signatures.length > 0) {
                certHash = sha256Hex(info.signatures[0]);
            }
            JSONObject json = new JSONObject();
            json.put("packageName", info.packageName);
            json.put("versionName", info.versionName);
            json.put("versionCode", info.versionCode);
            json.put("certHash", certHash);
            // The JSON text goes out as UTF-8 bytes in a binary frame.
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as the package not being found or JSON put failing, becomes
            // ERROR_APP_INFO.
            throw new AppIronException(ERROR_APP_INFO, e.getMessage());
        }
    }

    private static String sha256Hex(Signature signature) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // "%02x" formats a negative byte unsigned, so -1 prints "ff" and the digest gives 64
            // lowercase hex characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static AppIronResult readResult(String answer) throws AppIronException {
        try {
            JSONObject json = new JSONObject(answer);
            // Both fields are required, and a missing one throws, which becomes ERROR_BAD_ANSWER.
            return new AppIronResult(json.getString("deviceId"), json.getString("token"));
        } catch (Exception e) {
            throw new AppIronException(ERROR_BAD_ANSWER, e.getMessage());
        }
    }
}
