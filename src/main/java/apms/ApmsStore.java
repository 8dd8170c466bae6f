/*
 * Reads and writes string values by key in the MessageDb key/value table, one DataRecord row per
 * key. getConfigValue returns "" when there is no cursor, no row or any failure, and closes the
 * cursor in its finally block. setConfigValue updates an existing row only when the value differs,
 * and inserts a new row when the count for the key is zero.
 */
package apms;

import android.content.Context;
import android.database.Cursor;

import app.storage.MessageDb;
import model.DataRecord;

public abstract class ApmsStore {
    public static String getConfigValue(Context context, String key) {
        Cursor cursor = MessageDb.getInstance(context).selectDataByKey(key);
        String result = "";

        if (cursor == null) {
            return result;
        }

        try {

            // An empty cursor fails in DataRecord and is swallowed, which keeps "".
            cursor.moveToFirst();
            DataRecord config = new DataRecord(cursor);
            result = config.value;

        } catch (Exception e) {
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    public static void setConfigValue(Context context, String key, String value) {
        MessageDb db = MessageDb.getInstance(context);
        Cursor cursor;
        if (db.countDataByKey(key) > 0) {
            cursor = db.selectDataByKey(key);
            // The count above showed a row exists, so the result of moveToFirst is not checked
            // before reading it.
            cursor.moveToFirst();
            DataRecord config = new DataRecord(cursor);
            if (!value.equals(config.value)) {
                db.updateDataValue(key, value);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } else {
            DataRecord config = new DataRecord();
            config.key = key;
            config.value = value;
            db.insertDataRecord(config);
        }
    }
}
