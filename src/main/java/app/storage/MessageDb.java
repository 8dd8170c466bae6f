/*
 * Stores push messages, message groups, API and private logs, key/value data, visits, cart and
 * purchase rows, and login checks in one SQLite file through the inherited helper. One shared
 * instance comes from getInstance. Typed records are turned into ContentValues and passed to the
 * inherited insert, update, delete and query calls. Methods that return a Cursor leave closing it
 * to the caller, while the count and lookup methods close their own cursor in finally.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apms.ApmsLog;
import model.DataRecord;
import model.DeviceRequestBody;
import model.LogRecord;
import model.MessageRecord;
import database.BaseDatabaseHelper;

public class MessageDb  extends BaseDatabaseHelper {

	/**
	 * Set by the first getInstance call and reused by every later one.
	 */
	public static MessageDb instance = null;

	/**
	 * The name and version are assigned after the base constructor has run, so the base class can
	 * only read them later.
	 */
	public MessageDb(Context context) {
		super(context);

		this.databaseName       = "pms_3.0.db";
		this.databaseVersion    = 33;
	}

	/**
	 * Creates the instance on the first call only; the context given on later calls is ignored.
	 */
	public static MessageDb getInstance(Context context) {
		if(instance == null) {
			instance = new MessageDb(context);
		}

		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		ApmsLog.logDebug("onDBCreate");
		String sql = "";

		sql = "CREATE TABLE TBL_MSG_GRP( "
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "USER_MSG_ID INTEGER, "
						+ "MSG_GRP_NM TEXT, "
						+ "MSG_TEXT TEXT, "
						+ "MSG_GRP_CD TEXT, "
						+ "MSG_ID INTEGER, "
						+ "MSG_TYPE TEXT, "
						+ "NEW_MSG_CNT INTEGER DEFAULT 0, "
						+ "REG_DATE TEXT "
						+ ");";
		db.execSQL(sql);

		sql = "CREATE TABLE TBL_MSG( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "USER_MSG_ID INTEGER, "
				+ "MSG_GRP_NM TEXT, "
				+ "APP_LINK TEXT, "
				+ "ICON_NAME TEXT, "
				+ "MSG_ID INTEGER, "
				+ "PUSH_TITLE TEXT, "
				+ "PUSH_MSG TEXT, "
				+ "MSG_TEXT TEXT, "
				+ "MAP1 TEXT, "
				+ "MAP2 TEXT, "
				+ "MAP3 TEXT, "
				+ "MSG_TYPE TEXT, "
				+ "READ_YN TEXT, "
				+ "DEL_YN TEXT, "
				+ "EXPIRE_DATE TEXT, "
				+ "REG_DATE TEXT, "
				+ "MSG_GRP_CD TEXT "
				+ ");";
		db.execSQL(sql);

		sql =   "CREATE TABLE TBL_LOGS("
				+"_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"_DATE TEXT, "
				+"_TIME TEXT, "
				+"LOG_TYPE_FLAG TEXT, "	//A:API LOG, P:PRIVATE LOG
				+"API TEXT, "
				+"PARAM TEXT, "
				+"RESULT TEXT, "
				+"PRIVATELOG TEXT "
				+");"
		;

		db.execSQL(sql);

		// TBL_DATA has no key or unique constraint, so one KEY can hold several rows.
		sql = "CREATE TABLE TBL_DATA( "
				+ "KEY TEXT, "
				+ "VALUE TEXT "
				+ ");";
		db.execSQL(sql);

		sql = "CREATE TABLE TBL_EVENT( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "KEY TEXT, "
				+ "VALUE TEXT "
				+ ");";
		db.execSQL(sql);

		sql = "CREATE TABLE TBL_VISIT( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "KEY TEXT, "
				+ "TIME TEXT "
				+ ");";
		db.execSQL(sql);

		sql = "CREATE TABLE TBL_CART( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "KEY TEXT, "
				+ "QUANTITY TEXT, "
				+ "TIME TEXT "
				+ ");";
		db.execSQL(sql);

		sql = "CREATE TABLE TBL_PURCHASE( "
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "KEY TEXT, "
				+ "QUANTITY TEXT, "
				+ "UNITS TEXT, "
				+ "TIME TEXT "
				+ ");";
		db.execSQL(sql);

		// TBL_LOGIN_CHECK has no key either, so the same CUST_ID can be stored again.
		sql = "CREATE TABLE TBL_LOGIN_CHECK( "
				+ "CUST_ID TEXT, "
				+ "DATE TEXT "
				+ ");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ApmsLog.logDebug("onUpgrade:" + "Upgrading database from version " + oldVersion
				+ " to " + newVersion	);

		// Runs for every old version and creates TBL_LOGIN_CHECK only when it is absent. Other
		// tables and their rows are kept.
		String sql = "CREATE TABLE IF NOT EXISTS TBL_LOGIN_CHECK( "
				+ "CUST_ID TEXT, "
				+ "DATE TEXT "
				+ ");";
		db.execSQL(sql);
	}

	@Override
	public void handleError(Exception e) {
		ApmsLog.logError("printError:" + e.getMessage());
		e.printStackTrace();
	}


	/**
	 * Empties only the group, message and log tables; data, event, visit, cart, purchase and
	 * login-check rows stay.
	 */
	public void clearTables() {
		delete("TBL_MSG_GRP", null, null);
		delete("TBL_MSG", null, null);
		delete("TBL_LOGS", null, null);
	}

	/**
	 * Only flag "A" fills API, PARAM and RESULT, and only "P" fills PRIVATELOG; any other flag
	 * stores just date, time and flag, leaving the rest null.
	 */
	public long insertLog(LogRecord record) {
		ContentValues cv = new ContentValues();

		cv.put("_DATE",      record.date);
		cv.put("_TIME",      record.time );
		cv.put("LOG_TYPE_FLAG",      record.logTypeFlag );

		if("A".equals(record.logTypeFlag)){
			cv.put("API",       record.api );
			cv.put("PARAM",     record.param );
			cv.put("RESULT",    record.result );
		}else if("P".equals(record.logTypeFlag)){
			cv.put("PRIVATELOG",    record.privateLog );
		}

		return insert("TBL_LOGS", null, cv);
	}

	/**
	 * String.valueOf turns a null flag or date into the text "null", which then matches only rows
	 * holding that text.
	 */
	public Cursor selectLogs(String flag, String date){
		String sql  = "SELECT * " +
						" FROM TBL_LOGS" +
						" WHERE LOG_TYPE_FLAG=?" +
						" AND _DATE=?" +
						" ORDER BY _ID ASC ";

		return query(sql, new String[]{String.valueOf(flag), String.valueOf(date)});
	}

	/**
	 * Matches _DATE by exact text, so the date must be formatted the way insertLog stored it.
	 */
	public long deleteLogsByDate(String date){
		long result  = 0;
		String[] whereArgs = new String[1];

		whereArgs[0] = date;
		result = delete("TBL_LOGS"     ,
							"_DATE=?",
							whereArgs);
		return result;
	}

	public long insertDataRecord(DataRecord record){
		ContentValues cvDataValue = new ContentValues();
		cvDataValue.put("KEY",record.key);
		cvDataValue.put("VALUE",record.value);
		return insertData(cvDataValue);
	}

	public long insertData(ContentValues values) {
		return insert("TBL_DATA", null, values);
	}

	public long insertLoginCheckInto(DeviceRequestBody record, String tableName){
		ContentValues cvDataValue = new ContentValues();
		cvDataValue.put("CUST_ID",record.custId);
		cvDataValue.put("DATE",record.date);
		return insertValues(cvDataValue, tableName);
	}


	public long insertLoginCheck(DeviceRequestBody record){
		return insertLoginCheckInto(record, "TBL_LOGIN_CHECK");
	}

	public long insertValues(ContentValues values, String tableName) {
		return insert(tableName, null, values);
	}

	/**
	 * If the query fails or returns a null cursor, the exception is caught and 0 is returned.
	 */
	public int countDataByKey(String key) {
		String sql  = "SELECT COUNT(0) " +
						" FROM TBL_DATA" +
						" WHERE KEY=?";

		int result 	= 0;

		Cursor cursor = query(sql, new String[]{String.valueOf(key)});

		try {
			if(cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
		} catch(Exception e) {

		}finally {
			if(cursor != null) {
				if(!cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return result;
	}

	public Boolean isLoginCheckMatch(String cust_id) {
		return matchLoginCheck(cust_id, "TBL_LOGIN_CHECK");
	}

	/**
	 * tableName is concatenated into the SQL, not bound, so it must name a table with CUST_ID and
	 * DATE columns. DATE is TEXT, so DESC sorts as text.
	 */
	public Boolean matchLoginCheck(String cust_id, String tableName) {
		String sql  = "SELECT *" +
						" FROM " + tableName +
			            " ORDER BY DATE DESC " ;

		// Stays true when the cursor is null, the table is empty, or the first row throws.
		Boolean result 			 = true;
		DeviceRequestBody record = null;

		Cursor cursor = query(sql, null);

		if(cursor == null) return result;

		try {
			cursor.moveToFirst();

			// the cursor is not advanced, so every pass reads the first row
			for (int i = 0; i < cursor.getCount(); ++i)
			{
				record = new DeviceRequestBody(cursor);

				// Only the newest row decides the result: if it holds "A", passing "A" gives false
				// and passing "B" gives true.
				if(record.custId.equals(cust_id)) {
					result = false;
				}
				else {
					result = true;
				}
			}
		} catch(Exception e) {

		}finally {
			if(cursor != null) {
				if(!cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return result;

	}

	/**
	 * Can return several rows for one key because TBL_DATA has no unique constraint.
	 */
	public Cursor selectDataByKey(String key) {
		String sql  = "SELECT * " +
				" FROM TBL_DATA" +
				" WHERE KEY=?";

		return query(sql, new String[]{String.valueOf(key)});
	}

	/**
	 * Changes VALUE on every row with this key; if no row has it, nothing is inserted.
	 */
	public long updateDataValue(String key,String value){
		ContentValues values = new ContentValues();
		values.put("VALUE", value);
		return update("TBL_DATA", values, "KEY=?", new String[]{key});
	}


	/**
	 * The id text is bound against the integer _id column.
	 */
	public long deleteCart(String id) {
		String whereClause	    =  "_id= ?";
		String[] whereArgs		= {id};

		return delete("TBL_CART", whereClause, whereArgs);
	}

	public long deletePurchase(String id) {
		String whereClause	    =  "_id= ?";
		String[] whereArgs		= {id};

		return delete("TBL_PURCHASE", whereClause, whereArgs);
	}

	public long deleteVisit(String id) {
		String whereClause	    =  "_id= ?";
		String[] whereArgs		= {id};

		return delete("TBL_VISIT", whereClause, whereArgs);
	}

	/**
	 * Returns the oldest rows first, up to limit.
	 */
	public Cursor selectCartLimit(int limit) {
		String sql  = "SELECT *" +
				" FROM TBL_CART" +
				" ORDER BY _id ASC LIMIT " + limit ;

		return query(sql, null);
	}

	public Cursor selectPurchaseLimit(int limit) {
		String sql  = "SELECT *" +
				" FROM TBL_PURCHASE" +
				" ORDER BY _id ASC LIMIT " + limit ;

		return query(sql, null);
	}

	/**
	 * Unlike the cart and purchase queries, this returns the newest visits first.
	 */
	public Cursor selectRecentVisits(int limit) {
		String sql  = "SELECT *" +
				" FROM TBL_VISIT" +
				" ORDER BY _id DESC LIMIT " + limit ;

		return query(sql, null);
	}

	/**
	 * _id is left to AUTOINCREMENT; every other TBL_MSG column is filled from the record.
	 */
	public long insertMessageRecord(MessageRecord record){
		ContentValues values = new ContentValues();
		values.put("USER_MSG_ID", record.userMsgId);
		values.put("MSG_GRP_NM", record.msgGrpNm);
		values.put("APP_LINK", record.appLink);
		values.put("ICON_NAME", record.iconName);
		values.put("MSG_ID", record.msgId);
		values.put("PUSH_TITLE", record.pushTitle);
		values.put("PUSH_MSG", record.pushMsg);
		values.put("MSG_TEXT", record.msgText);
		values.put("MAP1", record.map1);
		values.put("MAP2", record.map2);
		values.put("MAP3", record.map3);
		values.put("MSG_TYPE", record.msgType);
		values.put("DEL_YN", record.delYn);
		values.put("READ_YN", record.readYn);
		values.put("EXPIRE_DATE", record.expireDate);
		values.put("REG_DATE", record.regDate);
		values.put("MSG_GRP_CD", record.msgGrpCd);

		return insertMessage(values);
	}

	public long insertMessage(ContentValues values) {
		long result = insert("TBL_MSG", null, values);

		return result;
	}

	/**
	 * If several rows share MSG_ID, only the first row the cursor returns is read. Returns null
	 * when none match or reading fails.
	 */
	public MessageRecord selectMessage(String msgId) {
		String sql  = "SELECT * " +
				" FROM TBL_MSG" +
				" WHERE MSG_ID=?";

		MessageRecord result 	= null;

		Cursor cursor = query(sql, new String[]{String.valueOf(msgId)});

		try {
			if(cursor.moveToFirst()) {
				result = new MessageRecord(cursor);
			}
		} catch(Exception e) {
			return null;
		}finally {
			if(cursor != null) {
				if(!cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return result;
	}

	/**
	 * Sets READ_YN to "Y" on every row with this MSG_ID and returns what update reports.
	 */
	public long markMessageRead(String msgId) {
		ContentValues values = new ContentValues();
		values.put("READ_YN", "Y");
		return update("TBL_MSG", values, "MSG_ID=?", new String[]{msgId});
	}

	/**
	 * The table name is concatenated into the SQL, not bound. Any failure, including a null
	 * cursor, yields 0.
	 */
	public int countRows(String table) {
		String sql  = "SELECT COUNT(0) FROM "+ table +" ;";
		int result 	= 0;
		Cursor cursor = query(sql, null);

		try {
			if(cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
		} catch(Exception e) {
			return 0;
		}finally {
			if(cursor != null) {
				if(!cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return result;
	}
}
