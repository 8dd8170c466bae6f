// Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage (firebase-messaging, not
// served): one delivered message, read from the extras of the intent that delivers it ("from",
// "google.message_id", and the data pairs). Only the members the app calls.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getMessageId() {
        return bundle.getString("google.message_id");
    }

    /** The data pairs: every string extra but the ones that describe the message itself. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Firebase also leaves collapse_key and message_type out of the data, but here those
            // two extras land in the map.
            if (!key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
