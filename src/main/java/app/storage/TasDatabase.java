/*
 * Keeps event key/value rows and TBL_DATA_ID key/value rows in a separate SQLite file from
 * MessageDb's, shared through getInstance. Events are written with insertEvent and read back with
 * selectEvents. An upgrade drops both tables and rebuilds them, so their rows are lost.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apms.ApmsLog;
import model.EventRecord;
import database.BaseDatabaseHelper;

public class TasDatabase extends BaseDatabaseHelper {

	public static TasDatabase instance = null;

    public TasDatabase(Context context) {
        super(context);
        this.databaseName       = "tas_1.0.db";
        this.databaseVersion    = 1;
    }
	/**
	 * Creates the instance on the first call only; later contexts are ignored.
	 */
	public static TasDatabase getInstance(Context context) {
		if(instance == null) {
			instance = new TasDatabase(context);
		}

		return instance;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		ApmsLog.logDebug("onDBCreate");
		String sql = "";

		sql = "CREATE TABLE TBL_EVENT( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "KEY TEXT, "
				+ "VALUE TEXT "
				+ ");";

		db.execSQL(sql);

		sql = "CREATE TABLE TBL_DATA_ID( "
				+ "KEY TEXT, "
				+ "VALUE TEXT "
				+ ");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ApmsLog.logDebug("onUpgrade:" + "Upgrading database from version " + oldVersion
				+ " to " + newVersion	);

        db.execSQL("DROP TABLE IF EXISTS TBL_EVENT");
        db.execSQL("DROP TABLE IF EXISTS TBL_DATA_ID");
        onCreate(db);
	}

	@Override
	public void handleError(Exception e) {
		ApmsLog.logError("printError:" + e.getMessage());
		e.printStackTrace();
	}

	public long insertEventValues(ContentValues values) {
		return insert("TBL_EVENT", null, values);
	}
	public long insertEvent(EventRecord record) {
		ContentValues cvEventValue     = new ContentValues();
		cvEventValue.put("KEY", record.key );
		cvEventValue.put("VALUE", record.value );
		return insertEventValues(cvEventValue);
	}
	/**
	 * No ORDER BY is given, so the row order is left to SQLite, and the caller must close the
	 * cursor.
	 */
	public Cursor selectEvents() {
		return query("SELECT * FROM TBL_EVENT", null);
	}
}
