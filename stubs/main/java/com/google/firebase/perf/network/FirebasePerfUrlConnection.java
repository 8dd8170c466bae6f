// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection (Firebase is not
// served on Maven Central): the connection is handed back as it is, unmeasured.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {

    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}
