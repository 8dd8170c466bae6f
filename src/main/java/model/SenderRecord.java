/*
 * Copies one row of the purchase queue out of a cursor into plain string fields, taking each
 * column by name.
 */
package model;

import android.database.Cursor;

/** One queued purchase of MessageDb's TBL_PURCHASE. */
public class SenderRecord {
    public String senderId;
    public String itemCode;
    public String itemQuantity;
    public String units;
    public String pTime;

    /**
     * Reads only the row at the cursor's current position, and a missing column throws
     * IllegalArgumentException.
     */
    public SenderRecord(Cursor cursor) {
        senderId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        itemCode = cursor.getString(cursor.getColumnIndexOrThrow("KEY"));
        itemQuantity = cursor.getString(cursor.getColumnIndexOrThrow("QUANTITY"));
        units = cursor.getString(cursor.getColumnIndexOrThrow("UNITS"));
        pTime = cursor.getString(cursor.getColumnIndexOrThrow("TIME"));
    }
}
