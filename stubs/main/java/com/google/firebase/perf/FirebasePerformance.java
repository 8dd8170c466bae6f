// Stand-in for Firebase Performance Monitoring's FirebasePerformance (Firebase is not served on
// Maven Central): traces are kept in the app only and sent nowhere.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    /**
     * A new trace of that name, already started.
     */
    public static Trace startTrace(String name) {
        Trace trace = new Trace(name);
        trace.start();
        return trace;
    }
}
