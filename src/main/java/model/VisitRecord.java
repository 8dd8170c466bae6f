/*
 * Copies one row of the visit queue out of a cursor, taking the row id, KEY and TIME columns by
 * name at the cursor's current position.
 */
package model;

import android.database.Cursor;

/** One queued visit of MessageDb's TBL_VISIT: the visit code (KEY) and its time. */
public class VisitRecord {
    public String id;
    public String code;
    public String time;

    public VisitRecord(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        code = cursor.getString(cursor.getColumnIndexOrThrow("KEY"));
        time = cursor.getString(cursor.getColumnIndexOrThrow("TIME"));
    }
}
