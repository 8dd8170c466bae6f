/*
 * Sets the MQTT client's java.util.logging level once per process, from the log switch's value at
 * that moment.
 */
package util;

import java.util.logging.Level;
import java.util.logging.Logger;

import apms.ApmsLog;

/**
 * One-time process setup before the MQTT client runs: the Paho client logs through
 * java.util.logging under its package name, and that log follows the SDK's log switch
 * (ApmsLog.logEnabled). Safe to call on every broadcast; only the first call does the work.
 */
public abstract class Bootstrap {

    private static boolean initialized = false;

    public static synchronized void init() {
        if (initialized) {
            return;
        }
        // Only Boolean.TRUE turns logging on; null or false gives OFF. Changes to the switch after
        // the first call are not applied.
        Logger.getLogger("org.eclipse.paho.client.mqttv3")
                .setLevel(Boolean.TRUE.equals(ApmsLog.logEnabled) ? Level.INFO : Level.OFF);
        initialized = true;
    }
}
