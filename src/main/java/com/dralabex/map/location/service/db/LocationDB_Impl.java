/*
 * Implements LocationDB for Room. createOpenHelper supplies the SQL that builds and drops the
 * locations and location_jobs tables, the invalidation tracker watches those two tables, and the
 * DAO getters each create one DAO lazily per database. Room calls these hooks when the database
 * built by Room.databaseBuilder is first opened. The DAOs then run their SQL through this object.
 */
package com.dralabex.map.location.service.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Written by hand in the form of Room's generated database class: Room's compiler would also regenerate
 * the checked-in LocationDao_Impl. The tables follow LocationDao_Impl's SQL.
 */
public final class LocationDB_Impl extends LocationDB {
    /**
     * Volatile together with the synchronized check in the getters, so each DAO is built only once
     * even when several threads request it at the same time.
     */
    private volatile LocationDao _locationDao;

    private volatile LocationJobDao _locationJobDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1 matches @Database(version = 1). The hash that createAllTables writes must
        // equal the first hash passed after the delegate, or RoomOpenHelper rejects the database
        // when it opens.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Columns follow LocationDBEntity's property types: non-null Kotlin primitives
                // become NOT NULL, and nullable properties get plain columns.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `locations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `provider` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `altitude` REAL NOT NULL, `speed` REAL NOT NULL, `accuracy` REAL NOT NULL, `province` TEXT, `coordType` TEXT, `city` TEXT, `district` TEXT, `cityCode` TEXT, `adCode` TEXT, `address` TEXT, `country` TEXT, `road` TEXT, `poiName` TEXT, `street` TEXT, `streetNum` TEXT, `aoiName` TEXT, `trustedLevel` INTEGER, `locationType` INTEGER, `bssId` TEXT, `timeZone` INTEGER NOT NULL, `time` INTEGER NOT NULL, `cid` TEXT, `lac` TEXT, `exInfo` TEXT, `uploaded` INTEGER NOT NULL, `insertTime` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `location_jobs` (`id` TEXT NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // room_master_table stores the schema hash that Room reads back on later opens.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b6c2f0e5a1d4c3b2a1908f7e6d5c4b3a')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Room calls dropAllTables on destructive migration; createAllTables then builds
                // the tables again.
                _db.execSQL("DROP TABLE IF EXISTS `locations`");
                _db.execSQL("DROP TABLE IF EXISTS `location_jobs`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Setting mDatabase and starting invalidation tracking here is what lets queries
                // and LiveData observers work once the database is open.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }
        }, "b6c2f0e5a1d4c3b2a1908f7e6d5c4b3a", "0e9d8c7b6a5f4e3d2c1b0a9f8e7d6c5b");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory comes from the builder configuration and opens the file named by
        // configuration.name, which is DB_NAME.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // These table names must match the SQL, or LiveData queries on them never refresh.
        return new InvalidationTracker(this, "locations", "location_jobs");
    }

    @Override
    public void clearAllTables() {
        // Must run off the main thread. Both deletes share one transaction, so either both tables
        // are emptied or neither is.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `locations`");
            _db.execSQL("DELETE FROM `location_jobs`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public LocationDao locationDao() {
        if (_locationDao == null) {
            synchronized (this) {
                if (_locationDao == null) {
                    _locationDao = new LocationDao_Impl(this);
                }
            }
        }
        return _locationDao;
    }

    @Override
    public LocationJobDao locationJobDao() {
        if (_locationJobDao == null) {
            synchronized (this) {
                if (_locationJobDao == null) {
                    _locationJobDao = new LocationJobDao_Impl(this);
                }
            }
        }
        return _locationJobDao;
    }
}
