package com.google.firebase.perf.network;

/**
 * Stands in for Firebase Performance Monitoring's URL connection wrapper (not served from Maven
 * Central). No network traces are recorded: the connection is handed back as it is.
 */
public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
