// Stand-in for Firebase Crashlytics' CustomKeysAndValues (com.google.firebase:firebase-crashlytics),
// which Maven Central does not serve: the keys and values that the app attaches to a report, kept
// in the order given.
package com.google.firebase.crashlytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CustomKeysAndValues {
    final Map<String, String> keysAndValues;

    CustomKeysAndValues(Map<String, String> keysAndValues) {
        this.keysAndValues = Collections.unmodifiableMap(new LinkedHashMap<String, String>(keysAndValues));
    }

    public Map<String, String> getKeysAndValues() {
        return keysAndValues;
    }

    public static final class Builder {
        private final Map<String, String> keysAndValues = new LinkedHashMap<String, String>();

        public Builder putString(String key, String value) {
            keysAndValues.put(key, value);
            return this;
        }

        public CustomKeysAndValues build() {
            return new CustomKeysAndValues(keysAndValues);
        }
    }
}
