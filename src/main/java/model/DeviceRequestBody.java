/*
 * Maps one cursor row to custId and date, reading only the current position; the empty constructor
 * leaves both null.
 */
package model;

import android.database.Cursor;

/** One row of MessageDb's TBL_LOGIN_CHECK: the customer id sent with a login check and when. */
public class DeviceRequestBody {
    public String custId;
    public String date;

    public DeviceRequestBody() {
    }

    public DeviceRequestBody(Cursor cursor) {
        custId = cursor.getString(cursor.getColumnIndexOrThrow("CUST_ID"));
        date = cursor.getString(cursor.getColumnIndexOrThrow("DATE"));
    }
}
