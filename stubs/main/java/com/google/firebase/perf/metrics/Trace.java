// Stand-in for Firebase Performance Monitoring's Trace (com.google.firebase:firebase-perf), which
// Maven Central does not serve: a named timer with string attributes, kept in memory.
package com.google.firebase.perf.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private long startedAt = -1;
    private long elapsedMillis;

    public Trace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public synchronized void start() {
        // A second start restarts the clock and drops the running interval; Firebase ignores start
        // on a started trace and won't restart a stopped one.
        startedAt = System.currentTimeMillis();
    }

    /** Adds the time since start() to the trace's total; a stop without a start does nothing. */
    public synchronized void stop() {
        if (startedAt >= 0) {
            elapsedMillis += System.currentTimeMillis() - startedAt;
            startedAt = -1;
        }
    }

    public synchronized long getElapsedMillis() {
        return elapsedMillis;
    }

    public synchronized void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public synchronized String getAttribute(String attribute) {
        return attributes.get(attribute);
    }
}
