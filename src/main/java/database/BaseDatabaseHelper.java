/*
 * Wraps an SQLiteOpenHelper that is built on first use and whose create and upgrade callbacks call
 * the subclass. getDatabase builds the helper from the name and version fields as they are at that
 * moment. Subclasses must therefore set both before any access, and later changes are ignored.
 * Each operation asks for the writable database, catches every exception and passes it to
 * handleError.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the push SDK's databases (MessageDb, TasDatabase). A subclass sets databaseName and
 * databaseVersion in its constructor, after this one has run, so the SQLite helper is opened on
 * first use. Errors are handed to handleError and give -1 (writes) or null (queries).
 */
public abstract class BaseDatabaseHelper {

    public final Context context;
    public String databaseName;
    /**
     * Read once, when the helper is built; a value higher than the database file's makes
     * SQLiteOpenHelper call onUpgrade.
     */
    public int databaseVersion = 1;
    /**
     * Created once and reused; the lock of getDatabase guards it.
     */
    private SQLiteOpenHelper openHelper;

    public BaseDatabaseHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public abstract void handleError(Exception e);

    /**
     * synchronized, so two threads cannot each build a helper. The first getWritableDatabase call
     * may create the file or upgrade it.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (openHelper == null) {
            // A null databaseName makes SQLiteOpenHelper use an in-memory database.
            openHelper = new SQLiteOpenHelper(context, databaseName, null, databaseVersion) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    BaseDatabaseHelper.this.onCreate(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    BaseDatabaseHelper.this.onUpgrade(db, oldVersion, newVersion);
                }
            };
        }
        return openHelper.getWritableDatabase();
    }

    public Cursor query(String sql, String[] selectionArgs) {
        try {
            // The caller owns the returned cursor and must close it; null means the query threw.
            return getDatabase().rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            handleError(e);
            return null;
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            // SQLiteDatabase.insert already returns -1 when a row is refused, so -1 cannot tell
            // that case from a caught exception.
            return getDatabase().insert(table, nullColumnHack, values);
        } catch (Exception e) {
            handleError(e);
            return -1;
        }
    }

    public long update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            // Gives the number of rows changed, which is 0 when the where clause matches none; -1
            // comes only after an exception.
            return getDatabase().update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            handleError(e);
            return -1;
        }
    }

    public long delete(String table, String whereClause, String[] whereArgs) {
        try {
            return getDatabase().delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            handleError(e);
            return -1;
        }
    }
}
