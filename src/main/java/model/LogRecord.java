/*
 * Copies the eight columns of the cursor's current row as strings, whatever logTypeFlag says. This
 * class never checks the flag or the fields against each other.
 */
package model;

import android.database.Cursor;

/** One row of MessageDb's TBL_LOGS: an API log (flag "A") or a private log (flag "P"). */
public class LogRecord {
    public String id;
    public String date;
    public String time;
    public String logTypeFlag;
    public String api;
    public String param;
    public String result;
    public String privateLog;

    public LogRecord() {
    }

    public LogRecord(Cursor cursor) {
        // Column names are used as the table has them, underscore prefixes included. One missing
        // name throws IllegalArgumentException and no record is built.
        id = cursor.getString(cursor.getColumnIndexOrThrow("_ID"));
        date = cursor.getString(cursor.getColumnIndexOrThrow("_DATE"));
        time = cursor.getString(cursor.getColumnIndexOrThrow("_TIME"));
        logTypeFlag = cursor.getString(cursor.getColumnIndexOrThrow("LOG_TYPE_FLAG"));
        api = cursor.getString(cursor.getColumnIndexOrThrow("API"));
        param = cursor.getString(cursor.getColumnIndexOrThrow("PARAM"));
        result = cursor.getString(cursor.getColumnIndexOrThrow("RESULT"));
        privateLog = cursor.getString(cursor.getColumnIndexOrThrow("PRIVATELOG"));
    }
}
