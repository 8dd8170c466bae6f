/*
 * Reads _id, KEY and VALUE of the cursor's current row, all as strings, id included; a cursor
 * lacking any of them throws IllegalArgumentException.
 */
package model;

import android.database.Cursor;

/** One row of TasDatabase's TBL_EVENT: the event type (KEY) and its payload (VALUE). */
public class EventRecord {
    public String id;
    public String key;
    public String value;

    public EventRecord() {
    }

    public EventRecord(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        key = cursor.getString(cursor.getColumnIndexOrThrow("KEY"));
        value = cursor.getString(cursor.getColumnIndexOrThrow("VALUE"));
    }
}
