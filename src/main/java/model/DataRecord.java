/*
 * The cursor constructor reads the cursor's current row; the no-argument one leaves key and value
 * null.
 */
package model;

import android.database.Cursor;

/** One KEY/VALUE row of MessageDb's TBL_DATA (the SDK's stored settings). */
public class DataRecord {
    public String key;
    public String value;

    public DataRecord() {
    }

    public DataRecord(Cursor cursor) {
        // A cursor without a KEY or VALUE column throws IllegalArgumentException here.
        key = cursor.getString(cursor.getColumnIndexOrThrow("KEY"));
        value = cursor.getString(cursor.getColumnIndexOrThrow("VALUE"));
    }
}
