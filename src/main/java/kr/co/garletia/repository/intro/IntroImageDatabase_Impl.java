/*
 * Builds Room's open helper for a database whose only table is Room's own master table. First
 * creation records the identity hash. Every open hands the database to Room and starts an
 * invalidation tracker that watches no tables. Schema validation always passes.
 */
package kr.co.garletia.repository.intro;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

/**
 * The implementation that Room.databaseBuilder looks up by name (IntroImageDatabase + "_Impl"),
 * written by hand because Room's annotation processor is not in the build. IntroImageDatabase
 * declares no tables and no DAOs, so its schema (version 1) is empty: nothing is created, dropped
 * or validated, and the "introimage" file is only made when something opens the database.
 */
public final class IntroImageDatabase_Impl extends IntroImageDatabase {
    /**
     * Passed as both the current and the legacy hash, and written into the master table at
     * creation; Room compares them on each open.
     */
    private static final String IDENTITY_HASH = "introimage-v1-empty";

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash is a constant, so building this statement by concatenation always gives
                // the same SQL.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // Stored before the tracker is initialised with the same database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // With no tables to compare, validation reports success and gives no message.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // The file name and the open-helper factory both come from the builder's configuration;
        // this helper only supplies the callback.
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context)
                .name(configuration.name)
                .callback(openHelper)
                .build();
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty, so the tracker has no tables or views to watch.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0));
    }

    @Override
    public void clearAllTables() {
    }
}
