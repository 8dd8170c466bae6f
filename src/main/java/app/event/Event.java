/*
 * Abstract event carrying an optional integer code, a payload and a Priority. Each of the three
 * factories builds an EventValue with a null code and the priority named by the method.
 */
package app.event;

import com.google.android.datatransport.Priority;

public abstract class Event {
    public static Event ofDefault(Object obj) {
        return new EventValue(null, obj, Priority.DEFAULT);
    }

    public static Event ofVeryLow(Object obj) {
        return new EventValue(null, obj, Priority.VERY_LOW);
    }

    public static Event ofHighest(Object obj) {
        return new EventValue(null, obj, Priority.HIGHEST);
    }

    public abstract Integer getCode();

    public abstract Object getPayload();

    public abstract Priority getPriority();
}
