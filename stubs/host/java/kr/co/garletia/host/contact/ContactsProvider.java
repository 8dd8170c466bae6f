package kr.co.garletia.host.contact;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import org.robolectric.Robolectric;

/**
 * Stands for the device's contacts provider (ContactsContract's authority), which Robolectric
 * lacks. It keeps raw contacts and their data rows (a name, phone numbers) in an in-memory SQLite
 * database, as a run inserts them, and answers the phone list: each phone row with its contact's
 * display name, all of them (Phone.CONTENT_URI) or those whose name holds the filter text
 * (Phone.CONTENT_FILTER_URI).
 */
public final class ContactsProvider extends ContentProvider {

    private static final int RAW_CONTACTS = 1;
    private static final int DATA = 2;
    private static final int PHONES = 3;
    private static final int PHONES_FILTER = 4;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URIS.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        URIS.addURI(ContactsContract.AUTHORITY, "data", DATA);
        URIS.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        URIS.addURI(ContactsContract.AUTHORITY, "data/phones/filter/*", PHONES_FILTER);
    }

    /** The phone rows in Phone's columns, each with the display name of its raw contact. */
    private static final String PHONES_VIEW = "(SELECT phone._id AS _id, name.data1 AS display_name,"
        + " 1 AS has_phone_number, phone.data1 AS data1, phone.data2 AS data2"
        + " FROM data phone LEFT JOIN data name ON name.raw_contact_id = phone.raw_contact_id"
        + " AND name.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "'"
        + " WHERE phone.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "')";

    private SQLiteDatabase database;

    /** Puts an empty contacts provider on the device. */
    public static void install() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
        database.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (URIS.match(uri)) {
            case RAW_CONTACTS:
                return ContentUris.withAppendedId(uri, database.insert("raw_contacts", "account_name", values));
            case DATA:
                return ContentUris.withAppendedId(uri, database.insert("data", null, values));
            default:
                throw new IllegalArgumentException("no contacts table at " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (URIS.match(uri)) {
            case PHONES:
                break;
            case PHONES_FILTER:
                selection = DatabaseUtils.concatenateWhere(selection, "display_name LIKE ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {"%" + uri.getLastPathSegment() + "%"});
                break;
            default:
                throw new IllegalArgumentException("no phone list at " + uri);
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(PHONES_VIEW);
        return builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app only reads contacts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app only reads contacts");
    }
}
