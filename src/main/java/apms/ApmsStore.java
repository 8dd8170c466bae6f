package apms;

import android.content.Context;
import android.database.Cursor;

import db.MessageDb;
import model.ConfigEntry;

public abstract class ApmsStore {
    public static String getConfigValue(Context context, String key) {
        Cursor cursor = MessageDb.getInstance(context).query(key);
        // Without a row, or on a read error, the result is "" and never null.
        String result = "";

        if (cursor == null) {
            return result;
        }

        try {

            // An empty cursor fails in ConfigEntry and is swallowed, which keeps "".
            cursor.moveToFirst();
            ConfigEntry config = new ConfigEntry(cursor);
            result = config.mConfigValue;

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
        // Updates an existing key and inserts a new one, so each key has at most one row. The
        // write is skipped when the value is unchanged.
        if (db.count(key) > 0) {
            cursor = db.query(key);
            cursor.moveToFirst();
            ConfigEntry config = new ConfigEntry(cursor);
            // A null value throws here when the key already exists.
            if (!value.equals(config.mConfigValue)) {
                db.update(key, value);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } else {
            ConfigEntry config = new ConfigEntry();
            config.mConfigField = key;
            config.mConfigValue = value;
            db.insert(config);
        }
    }
}
