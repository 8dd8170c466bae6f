/*
 * Stores the in-app UAF authenticator's registrations in the SQLite table uaf_record, and removes
 * a user's AndroidKeyStore keys together with their rows. One helper is built from the application
 * context. Every data method takes the SQLiteDatabase from its caller, who opens it and owns any
 * transaction. Rows are found by userName, by userId with aaid, or by keyId.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import crypto.KeyManager;

/**
 * The in-app UAF authenticator's registered keys, one row per UafRecord.
 */
public class UafDatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "uaf.db";
    /**
     * Raising this runs onUpgrade, which drops the table and every stored registration with it.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE = "uaf_record";
    /** The key alias suffixes of the authenticator types (see UafClient.sign). */
    private static final String[] SUFFIXES = {"0200", "0201", "0202", "0203", "0204"};

    private static UafDatabaseHelper instance;

    /**
     * Synchronized so that only one helper is built, and the application context keeps the
     * singleton from holding an activity.
     */
    public static synchronized UafDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UafDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private UafDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT gives increasing ids, which findRecord uses to pick the newest record.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, userName TEXT, "
                + "userId TEXT, aaid TEXT, keyId TEXT, alias TEXT, challenge TEXT, facetId TEXT, counter INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Data is not migrated: the table is dropped and recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public boolean exists(SQLiteDatabase db, String userName) {
        try (Cursor c = db.query(TABLE, new String[]{"id"}, "userName = ?", new String[]{userName}, null, null, null)) {
            return c.moveToFirst();
        }
    }

    /**
     * The latest record of userName, or null.
     */
    public UafRecord findRecord(SQLiteDatabase db, String userName) {
        // Rows are ordered by id descending with a limit of 1, so the later of two registrations
        // wins. For ids 3 and 7, row 7 is returned.
        try (Cursor c = db.query(TABLE, null, "userName = ?", new String[]{userName}, null, null, "id DESC", "1")) {
            if (!c.moveToFirst()) {
                return null;
            }
            UafRecord record = new UafRecord();
            record.type = c.getString(c.getColumnIndexOrThrow("type"));
            record.userName = c.getString(c.getColumnIndexOrThrow("userName"));
            record.userId = c.getString(c.getColumnIndexOrThrow("userId"));
            record.aaid = c.getString(c.getColumnIndexOrThrow("aaid"));
            record.keyId = c.getString(c.getColumnIndexOrThrow("keyId"));
            record.alias = c.getString(c.getColumnIndexOrThrow("alias"));
            record.challenge = c.getString(c.getColumnIndexOrThrow("challenge"));
            record.facetId = c.getString(c.getColumnIndexOrThrow("facetId"));
            record.counter = c.getInt(c.getColumnIndexOrThrow("counter"));
            return record;
        }
    }

    /**
     * The key handle registered for userId with aaid, or "" when there is none.
     */
    public String findKeyHandle(SQLiteDatabase db, String userId, String aaid) {
        // Rows with a null keyId are skipped. With several matches, the first row the cursor
        // yields is returned, since there is no ORDER BY.
        try (Cursor c = db.query(TABLE, new String[]{"keyId"}, "userId = ? AND aaid = ? AND keyId IS NOT NULL",
                new String[]{userId, aaid}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }

    public void removeKeyHandle(SQLiteDatabase db, String keyHandle) {
        // Deletes every row with that key handle, whatever its user.
        db.delete(TABLE, "keyId = ?", new String[]{keyHandle});
    }

    public long insert(SQLiteDatabase db, UafRecord record) {
        ContentValues values = new ContentValues();
        values.put("type", record.type);
        values.put("userName", record.userName);
        values.put("userId", record.userId);
        values.put("aaid", record.aaid);
        values.put("keyId", record.keyId);
        values.put("alias", record.alias);
        values.put("challenge", record.challenge);
        values.put("facetId", record.facetId);
        values.put("counter", record.counter);
        // Returns the new row id, or -1 when the insert fails; SQLite fills the id column.
        return db.insert(TABLE, null, values);
    }

    public void updateCounter(SQLiteDatabase db, UafRecord record, int counter) {
        ContentValues values = new ContentValues();
        values.put("counter", counter);
        // Updates every row with that userName and aaid, not just the record passed in; only those
        // two fields of the record are used.
        db.update(TABLE, values, "userName = ? AND aaid = ?", new String[]{record.userName, record.aaid});
    }

    /**
     * Removes the records made for userName.
     */
    public void deleteAccount(SQLiteDatabase db, String userName) {
        db.delete(TABLE, "userName = ?", new String[]{userName});
    }

    /**
     * Removes the key pairs made under userId (one per authenticator type) and their records.
     */
    public void deleteKeys(SQLiteDatabase db, String userId) {
        // Each suffix is appended to userId to form an alias, and a failure on one alias does not
        // stop the others.
        for (String suffix : SUFFIXES) {
            try {
                KeyManager.deleteKey(userId + suffix);
            } catch (Exception e) {
                // a key that cannot be removed stays; its record is removed below
            }
        }
        // Removes every row of userId in one statement, whatever its userName.
        db.delete(TABLE, "userId = ?", new String[]{userId});
    }
}
