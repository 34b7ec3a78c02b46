/*
 * Stores and reads location records in the `locations` table, mapping each LocationDBEntity field
 * to one of thirty columns in both directions. Writes (insert, delete by id, clear-all) each run
 * in their own transaction on the shared RoomDatabase, using reusable statements built once in the
 * constructor. Reads build a pooled RoomSQLiteQuery, resolve column indexes by name, then copy
 * every row into a new entity. The two blocking list methods release their query at once, while
 * the three LiveData methods keep theirs so it can be re-run whenever the invalidation tracker
 * reports a change to `locations`. The bind order in the insert adapter and the per-row read
 * mapping must stay in step with the INSERT column list.
 */
package com.dralabex.map.location.service.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each method opens its own transaction or query on __db. A write made through insert, del or
 * clear therefore invalidates `locations`, which makes every active LiveData returned here
 * re-query.
 */
public final class LocationDao_Impl implements LocationDao {
    /**
     * Database every statement, transaction, query and invalidation-tracker registration goes
     * through. It is supplied once by the constructor and never replaced.
     */
    private final RoomDatabase __db;

    /**
     * Holds the INSERT statement. Room reuses one compiled copy when no other caller holds it, so
     * repeated inserts skip re-parsing the SQL.
     */
    private final EntityInsertionAdapter<LocationDBEntity> __insertionAdapterOfLocationDBEntity;

    /**
     * Deletes rows by primary key. It reads only the entity's id, so every other field of the
     * entity passed to del is ignored.
     */
    private final EntityDeletionOrUpdateAdapter<LocationDBEntity> __deletionAdapterOfLocationDBEntity;

    /**
     * Shared statement behind clear(). It is acquired and released around each call, never kept
     * open between calls.
     */
    private final SharedSQLiteStatement __preparedStmtOfClear;

    /**
     * Builds the three statement holders but runs no SQL. Each holder compiles its createQuery
     * text only when a method first acquires it, so constructing this object has no database cost
     * beyond storing references.
     */
    public LocationDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The anonymous adapter ties the SQL text to the bind method below. The thirty `?`
        // placeholders are filled strictly by position, so the column list and the bind indexes
        // must change together.
        this.__insertionAdapterOfLocationDBEntity = new EntityInsertionAdapter<LocationDBEntity>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR ABORT makes a constraint conflict, such as an id that already exists,
                // abort the statement and throw instead of replacing the row. nullif(?, 0) turns a
                // bound id of 0 into NULL. For example, an entity with id 0 is inserted with a
                // NULL key, which SQLite fills with a new rowid when `id` is an integer primary
                // key, while id 7 is inserted as 7 and aborts if row 7 already exists.
                return "INSERT OR ABORT INTO `locations` (`id`,`provider`,`latitude`,`longitude`,`altitude`,`speed`,`accuracy`,`province`,`coordType`,`city`,`district`,`cityCode`,`adCode`,`address`,`country`,`road`,`poiName`,`street`,`streetNum`,`aoiName`,`trustedLevel`,`locationType`,`bssId`,`timeZone`,`time`,`cid`,`lac`,`exInfo`,`uploaded`,`insertTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Index 1 is id and 30 is insertTime, in the same order as the column list. Nullable
            // fields get an explicit null branch because SupportSQLiteStatement.bindString rejects
            // a null argument, so an unchecked null here would throw rather than store NULL.
            @Override
            public void bind(SupportSQLiteStatement stmt, LocationDBEntity value) {
                // Bound as a long even when it is 0; the nullif in the SQL, not this code, decides
                // that 0 means "assign a new key".
                stmt.bindLong(1, value.getId());
                // Provider, and every String column after it, is stored as SQL NULL when absent;
                // the read methods get it back as null through Cursor.getString.
                if (value.getProvider() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getProvider());
                }
                // Latitude, longitude and altitude are bound as doubles and read back with
                // getDouble, so they round-trip at full precision.
                stmt.bindDouble(3, value.getLatitude());
                stmt.bindDouble(4, value.getLongitude());
                stmt.bindDouble(5, value.getAltitude());
                // Speed and accuracy are bound with bindDouble, but every read method uses
                // getFloat for them. A stored value therefore comes back at float precision.
                stmt.bindDouble(6, value.getSpeed());
                stmt.bindDouble(7, value.getAccuracy());
                // Province through aoiName all follow the same pattern: a null check chooses
                // bindNull, otherwise bindString at the column's fixed position.
                if (value.getProvince() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getProvince());
                }
                if (value.getCoordType() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getCoordType());
                }
                if (value.getCity() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getCity());
                }
                if (value.getDistrict() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getDistrict());
                }
                if (value.getCityCode() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getCityCode());
                }
                if (value.getAdCode() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getAdCode());
                }
                if (value.getAddress() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getAddress());
                }
                if (value.getCountry() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getCountry());
                }
                if (value.getRoad() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getRoad());
                }
                if (value.getPoiName() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getPoiName());
                }
                if (value.getStreet() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getStreet());
                }
                if (value.getStreetNum() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getStreetNum());
                }
                if (value.getAoiName() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getAoiName());
                }
                // trustedLevel is a nullable Integer. The null test must run before bindLong,
                // because bindLong unboxes the value and would throw a NullPointerException on
                // null.
                if (value.getTrustedLevel() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindLong(21, value.getTrustedLevel());
                }
                // locationType uses the same null-then-unbox pattern as trustedLevel; reads
                // restore null via Cursor.isNull.
                if (value.getLocationType() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindLong(22, value.getLocationType());
                }
                // bssId sits between the two nullable integers and the timeZone and time columns,
                // so it is position 23 even though it is read by name.
                if (value.getBssId() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getBssId());
                }
                // timeZone and time have no null branch, so their getters return values bindLong
                // can take directly. They are read back with getInt and getLong respectively.
                stmt.bindLong(24, value.getTimeZone());
                stmt.bindLong(25, value.getTime());
                // cid, lac and exInfo, positions 26 to 28, are plain nullable strings with the
                // same bindNull/bindString choice as the address fields.
                if (value.getCid() == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.getCid());
                }
                if (value.getLac() == null) {
                    stmt.bindNull(27);
                } else {
                    stmt.bindString(27, value.getLac());
                }
                if (value.getExInfo() == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.getExInfo());
                }
                // SQLite has no boolean type, so uploaded is stored as 1 for true and 0 for false.
                // The list(boolean) filter and the read mapping both depend on exactly these two
                // values.
                final int _tmp;
                _tmp = value.getUploaded() ? 1 : 0;
                stmt.bindLong(29, _tmp);
                // insertTime is the last placeholder. Adding a column after it means extending the
                // SQL list, this bind method and every read mapping.
                stmt.bindLong(30, value.getInsertTime());
            }
        };
        // Used by both del overloads. The adapter prepares the DELETE once and rebinds the id for
        // each entity handed to it.
        this.__deletionAdapterOfLocationDBEntity = new EntityDeletionOrUpdateAdapter<LocationDBEntity>(__db) {
            @Override
            public String createQuery() {
                // Only rows whose id equals the bound value are removed. An entity whose id is not
                // in the table deletes nothing and raises no error.
                return "DELETE FROM `locations` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LocationDBEntity value) {
                // Position 1 is the only placeholder. For example, an entity with id 42 produces a
                // delete of row 42 regardless of its other fields.
                stmt.bindLong(1, value.getId());
            }
        };
        // Wraps the unconditional DELETE used by clear(). SharedSQLiteStatement hands out one
        // cached compiled statement when it is free, and a fresh one when it is already in use.
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every row in `locations` is removed; the table
                // itself and its schema stay in place.
                final String _query = "DELETE FROM locations";
                return _query;
            }
        };
    }

    /**
     * Inserts one entity and returns the rowid SQLite reports for the new row.
     * assertNotSuspendingTransaction stops this blocking call from running inside a suspending
     * transaction's context. The begin/setTransactionSuccessful/end sequence makes a failed insert
     * roll back, because endTransaction commits only when success was marked first.
     */
    @Override
    public long insert(final LocationDBEntity t) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // insertAndReturnId acquires the shared INSERT statement, binds t through bind() and
            // executes it. If a conflict aborts the insert, the exception skips
            // setTransactionSuccessful, so the finally block rolls back.
            final long _result = __insertionAdapterOfLocationDBEntity.insertAndReturnId(t);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Runs on every path. Without it a thrown exception would leave the transaction open
            // on this connection, blocking later writers.
            __db.endTransaction();
        }
    }

    /**
     * Deletes each given entity by id inside one transaction, so either all deletions commit or,
     * if one throws, none do. For example, passing entities with ids 3, 5 and 99 when only 3 and 5
     * exist removes two rows and still commits. An empty argument list runs no DELETE and commits
     * an empty transaction.
     */
    @Override
    public void del(final LocationDBEntity... t) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple loops over the array, binding each entity's id and executing the
            // shared DELETE once per element.
            __deletionAdapterOfLocationDBEntity.handleMultiple(t);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same behaviour as the varargs overload, for callers that already hold a List. A single
     * transaction wraps every element, so a large list commits as one write.
     */
    @Override
    public void del(final List<LocationDBEntity> t) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each list element is bound and executed in list order; duplicates simply run the
            // same DELETE again and affect no further rows.
            __deletionAdapterOfLocationDBEntity.handleMultiple(t);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Empties the table. The statement is acquired before the transaction starts and released only
     * after it ends, so the shared statement is returned to its holder even when the delete
     * throws.
     */
    @Override
    public void clear() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows removed, which this method discards;
            // clearing an already empty table succeeds with a count of 0.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Releasing after endTransaction keeps the statement out of the shared slot until the
            // transaction is fully finished. Skipping the release would make every later clear()
            // compile a new statement.
            __preparedStmtOfClear.release(_stmt);
        }
    }

    /**
     * Blocking read of every row. With no ORDER BY, the row order is whatever SQLite returns and
     * must not be relied on. An empty table yields an empty list, never null.
     */
    @Override
    public List<LocationDBEntity> list() {
        final String _sql = "SELECT * FROM locations";
        // RoomSQLiteQuery.acquire takes a pooled query object sized for zero arguments; it must be
        // released in the finally block below to return it to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // The false argument asks for the cursor as returned instead of a copied in-memory one,
        // and null means no cancellation signal. Room normally rejects this call on the main
        // thread unless the database was built to allow main-thread queries.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws IllegalArgumentException if a column is absent, so a table missing any of the
            // thirty columns fails before a single row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
            final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
            final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
            final int _cursorIndexOfProvince = CursorUtil.getColumnIndexOrThrow(_cursor, "province");
            final int _cursorIndexOfCoordType = CursorUtil.getColumnIndexOrThrow(_cursor, "coordType");
            final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
            final int _cursorIndexOfDistrict = CursorUtil.getColumnIndexOrThrow(_cursor, "district");
            final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "cityCode");
            final int _cursorIndexOfAdCode = CursorUtil.getColumnIndexOrThrow(_cursor, "adCode");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
            final int _cursorIndexOfRoad = CursorUtil.getColumnIndexOrThrow(_cursor, "road");
            final int _cursorIndexOfPoiName = CursorUtil.getColumnIndexOrThrow(_cursor, "poiName");
            final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
            final int _cursorIndexOfStreetNum = CursorUtil.getColumnIndexOrThrow(_cursor, "streetNum");
            final int _cursorIndexOfAoiName = CursorUtil.getColumnIndexOrThrow(_cursor, "aoiName");
            final int _cursorIndexOfTrustedLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "trustedLevel");
            final int _cursorIndexOfLocationType = CursorUtil.getColumnIndexOrThrow(_cursor, "locationType");
            final int _cursorIndexOfBssId = CursorUtil.getColumnIndexOrThrow(_cursor, "bssId");
            final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
            final int _cursorIndexOfLac = CursorUtil.getColumnIndexOrThrow(_cursor, "lac");
            final int _cursorIndexOfExInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "exInfo");
            final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
            final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");
            // getCount() sizes the list up front, so it is allocated once with room for every row.
            final List<LocationDBEntity> _result = new ArrayList<LocationDBEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final LocationDBEntity _item;
                // A fresh entity per row is filled entirely through setters, so LocationDBEntity
                // needs a public no-argument constructor and a setter for each mapped field.
                _item = new LocationDBEntity();
                final int _tmpId;
                // The id is read with getInt although it is bound as a long on insert; the value
                // is passed to setId as an int.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpProvider;
                // getString returns null for a NULL column, so nullable text fields written as
                // NULL by bind() come back as null without an isNull check.
                _tmpProvider = _cursor.getString(_cursorIndexOfProvider);
                _item.setProvider(_tmpProvider);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.setLatitude(_tmpLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _item.setLongitude(_tmpLongitude);
                final double _tmpAltitude;
                _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
                _item.setAltitude(_tmpAltitude);
                final float _tmpSpeed;
                // Speed and accuracy are narrowed to float here even though bind() stored them as
                // doubles.
                _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
                _item.setSpeed(_tmpSpeed);
                final float _tmpAccuracy;
                _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
                _item.setAccuracy(_tmpAccuracy);
                final String _tmpProvince;
                _tmpProvince = _cursor.getString(_cursorIndexOfProvince);
                _item.setProvince(_tmpProvince);
                final String _tmpCoordType;
                _tmpCoordType = _cursor.getString(_cursorIndexOfCoordType);
                _item.setCoordType(_tmpCoordType);
                final String _tmpCity;
                _tmpCity = _cursor.getString(_cursorIndexOfCity);
                _item.setCity(_tmpCity);
                final String _tmpDistrict;
                _tmpDistrict = _cursor.getString(_cursorIndexOfDistrict);
                _item.setDistrict(_tmpDistrict);
                final String _tmpCityCode;
                _tmpCityCode = _cursor.getString(_cursorIndexOfCityCode);
                _item.setCityCode(_tmpCityCode);
                final String _tmpAdCode;
                _tmpAdCode = _cursor.getString(_cursorIndexOfAdCode);
                _item.setAdCode(_tmpAdCode);
                final String _tmpAddress;
                _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                _item.setAddress(_tmpAddress);
                final String _tmpCountry;
                _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
                _item.setCountry(_tmpCountry);
                final String _tmpRoad;
                _tmpRoad = _cursor.getString(_cursorIndexOfRoad);
                _item.setRoad(_tmpRoad);
                final String _tmpPoiName;
                _tmpPoiName = _cursor.getString(_cursorIndexOfPoiName);
                _item.setPoiName(_tmpPoiName);
                final String _tmpStreet;
                _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
                _item.setStreet(_tmpStreet);
                final String _tmpStreetNum;
                _tmpStreetNum = _cursor.getString(_cursorIndexOfStreetNum);
                _item.setStreetNum(_tmpStreetNum);
                final String _tmpAoiName;
                _tmpAoiName = _cursor.getString(_cursorIndexOfAoiName);
                _item.setAoiName(_tmpAoiName);
                final Integer _tmpTrustedLevel;
                // The isNull check is required because Cursor.getInt returns 0 for NULL. Without
                // it, a missing trustedLevel would be indistinguishable from a stored 0.
                if (_cursor.isNull(_cursorIndexOfTrustedLevel)) {
                    _tmpTrustedLevel = null;
                } else {
                    _tmpTrustedLevel = _cursor.getInt(_cursorIndexOfTrustedLevel);
                }
                _item.setTrustedLevel(_tmpTrustedLevel);
                final Integer _tmpLocationType;
                // Same null handling as trustedLevel: a NULL locationType is set as a null
                // Integer, any stored number is boxed.
                if (_cursor.isNull(_cursorIndexOfLocationType)) {
                    _tmpLocationType = null;
                } else {
                    _tmpLocationType = _cursor.getInt(_cursorIndexOfLocationType);
                }
                _item.setLocationType(_tmpLocationType);
                final String _tmpBssId;
                _tmpBssId = _cursor.getString(_cursorIndexOfBssId);
                _item.setBssId(_tmpBssId);
                final int _tmpTimeZone;
                // timeZone and time are read with no null check, so a NULL in either column would
                // become 0.
                _tmpTimeZone = _cursor.getInt(_cursorIndexOfTimeZone);
                _item.setTimeZone(_tmpTimeZone);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final String _tmpCid;
                _tmpCid = _cursor.getString(_cursorIndexOfCid);
                _item.setCid(_tmpCid);
                final String _tmpLac;
                _tmpLac = _cursor.getString(_cursorIndexOfLac);
                _item.setLac(_tmpLac);
                final String _tmpExInfo;
                _tmpExInfo = _cursor.getString(_cursorIndexOfExInfo);
                _item.setExInfo(_tmpExInfo);
                final boolean _tmpUploaded;
                final int _tmp;
                // Any nonzero stored value maps to true; for example 1 gives true and 0 gives
                // false, matching how bind() writes the flag.
                _tmp = _cursor.getInt(_cursorIndexOfUploaded);
                _tmpUploaded = _tmp != 0;
                _item.setUploaded(_tmpUploaded);
                final long _tmpInsertTime;
                _tmpInsertTime = _cursor.getLong(_cursorIndexOfInsertTime);
                _item.setInsertTime(_tmpInsertTime);
                // Rows are appended in cursor order, so the list order is the query's result
                // order.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query in finally keeps both from leaking
            // when a column lookup or row read throws partway through.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Blocking read filtered on the stored uploaded flag. list(true) binds 1 and list(false) binds
     * 0, so only rows storing exactly that value match. The row mapping is identical to list().
     */
    @Override
    public List<LocationDBEntity> list(final boolean uploaded) {
        final String _sql = "SELECT * FROM locations WHERE uploaded=?";
        // The second argument reserves one bind slot; binding at an index past that count would
        // fail.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // SQLite argument indexes start at 1, matching the single `?` in the WHERE clause.
        int _argIndex = 1;
        final int _tmp;
        // The boolean is converted exactly as bind() converts uploaded, so a row inserted with
        // uploaded false is found by list(false).
        _tmp = uploaded ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        __db.assertNotSuspendingTransaction();
        // The query runs only after the argument is bound; binding afterwards would have no effect
        // on this cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
            final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
            final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
            final int _cursorIndexOfProvince = CursorUtil.getColumnIndexOrThrow(_cursor, "province");
            final int _cursorIndexOfCoordType = CursorUtil.getColumnIndexOrThrow(_cursor, "coordType");
            final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
            final int _cursorIndexOfDistrict = CursorUtil.getColumnIndexOrThrow(_cursor, "district");
            final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "cityCode");
            final int _cursorIndexOfAdCode = CursorUtil.getColumnIndexOrThrow(_cursor, "adCode");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
            final int _cursorIndexOfRoad = CursorUtil.getColumnIndexOrThrow(_cursor, "road");
            final int _cursorIndexOfPoiName = CursorUtil.getColumnIndexOrThrow(_cursor, "poiName");
            final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
            final int _cursorIndexOfStreetNum = CursorUtil.getColumnIndexOrThrow(_cursor, "streetNum");
            final int _cursorIndexOfAoiName = CursorUtil.getColumnIndexOrThrow(_cursor, "aoiName");
            final int _cursorIndexOfTrustedLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "trustedLevel");
            final int _cursorIndexOfLocationType = CursorUtil.getColumnIndexOrThrow(_cursor, "locationType");
            final int _cursorIndexOfBssId = CursorUtil.getColumnIndexOrThrow(_cursor, "bssId");
            final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
            final int _cursorIndexOfLac = CursorUtil.getColumnIndexOrThrow(_cursor, "lac");
            final int _cursorIndexOfExInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "exInfo");
            final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
            final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");
            // An empty match, such as list(true) on a table where nothing has been flagged,
            // returns an empty list.
            final List<LocationDBEntity> _result = new ArrayList<LocationDBEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final LocationDBEntity _item;
                _item = new LocationDBEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpProvider;
                _tmpProvider = _cursor.getString(_cursorIndexOfProvider);
                _item.setProvider(_tmpProvider);
                final double _tmpLatitude;
                _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.setLatitude(_tmpLatitude);
                final double _tmpLongitude;
                _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _item.setLongitude(_tmpLongitude);
                final double _tmpAltitude;
                _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
                _item.setAltitude(_tmpAltitude);
                final float _tmpSpeed;
                _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
                _item.setSpeed(_tmpSpeed);
                final float _tmpAccuracy;
                _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
                _item.setAccuracy(_tmpAccuracy);
                final String _tmpProvince;
                _tmpProvince = _cursor.getString(_cursorIndexOfProvince);
                _item.setProvince(_tmpProvince);
                final String _tmpCoordType;
                _tmpCoordType = _cursor.getString(_cursorIndexOfCoordType);
                _item.setCoordType(_tmpCoordType);
                final String _tmpCity;
                _tmpCity = _cursor.getString(_cursorIndexOfCity);
                _item.setCity(_tmpCity);
                final String _tmpDistrict;
                _tmpDistrict = _cursor.getString(_cursorIndexOfDistrict);
                _item.setDistrict(_tmpDistrict);
                final String _tmpCityCode;
                _tmpCityCode = _cursor.getString(_cursorIndexOfCityCode);
                _item.setCityCode(_tmpCityCode);
                final String _tmpAdCode;
                _tmpAdCode = _cursor.getString(_cursorIndexOfAdCode);
                _item.setAdCode(_tmpAdCode);
                final String _tmpAddress;
                _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                _item.setAddress(_tmpAddress);
                final String _tmpCountry;
                _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
                _item.setCountry(_tmpCountry);
                final String _tmpRoad;
                _tmpRoad = _cursor.getString(_cursorIndexOfRoad);
                _item.setRoad(_tmpRoad);
                final String _tmpPoiName;
                _tmpPoiName = _cursor.getString(_cursorIndexOfPoiName);
                _item.setPoiName(_tmpPoiName);
                final String _tmpStreet;
                _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
                _item.setStreet(_tmpStreet);
                final String _tmpStreetNum;
                _tmpStreetNum = _cursor.getString(_cursorIndexOfStreetNum);
                _item.setStreetNum(_tmpStreetNum);
                final String _tmpAoiName;
                _tmpAoiName = _cursor.getString(_cursorIndexOfAoiName);
                _item.setAoiName(_tmpAoiName);
                final Integer _tmpTrustedLevel;
                if (_cursor.isNull(_cursorIndexOfTrustedLevel)) {
                    _tmpTrustedLevel = null;
                } else {
                    _tmpTrustedLevel = _cursor.getInt(_cursorIndexOfTrustedLevel);
                }
                _item.setTrustedLevel(_tmpTrustedLevel);
                final Integer _tmpLocationType;
                if (_cursor.isNull(_cursorIndexOfLocationType)) {
                    _tmpLocationType = null;
                } else {
                    _tmpLocationType = _cursor.getInt(_cursorIndexOfLocationType);
                }
                _item.setLocationType(_tmpLocationType);
                final String _tmpBssId;
                _tmpBssId = _cursor.getString(_cursorIndexOfBssId);
                _item.setBssId(_tmpBssId);
                final int _tmpTimeZone;
                _tmpTimeZone = _cursor.getInt(_cursorIndexOfTimeZone);
                _item.setTimeZone(_tmpTimeZone);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final String _tmpCid;
                _tmpCid = _cursor.getString(_cursorIndexOfCid);
                _item.setCid(_tmpCid);
                final String _tmpLac;
                _tmpLac = _cursor.getString(_cursorIndexOfLac);
                _item.setLac(_tmpLac);
                final String _tmpExInfo;
                _tmpExInfo = _cursor.getString(_cursorIndexOfExInfo);
                _item.setExInfo(_tmpExInfo);
                final boolean _tmpUploaded;
                // Named _tmp_1 because _tmp already holds the bound filter value in this method's
                // scope; it is the per-row copy of the stored flag.
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfUploaded);
                // The same nonzero-is-true rule as list() applies to the rows returned here.
                _tmpUploaded = _tmp_1 != 0;
                _item.setUploaded(_tmpUploaded);
                final long _tmpInsertTime;
                _tmpInsertTime = _cursor.getLong(_cursorIndexOfInsertTime);
                _item.setInsertTime(_tmpInsertTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The pooled query is released here because, unlike the LiveData methods, nothing
            // reuses it after this single read.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns LiveData that re-runs the full-table query whenever the invalidation tracker sees a
     * change to `locations`. Room runs call() on its query executor while the LiveData is active,
     * not on the caller's thread. The false argument means call() is not wrapped in a transaction.
     */
    @Override
    public LiveData<List<LocationDBEntity>> listLiveData() {
        final String _sql = "SELECT * FROM locations";
        // The query object is kept for the LiveData's lifetime rather than released after one
        // read, because every invalidation re-executes the same statement.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The table-name array decides which writes trigger a refresh. Only changes to `locations`
        // cause call() to run again.
        return __db.getInvalidationTracker().createLiveData(new String[]{"locations"}, false, new Callable<List<LocationDBEntity>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<LocationDBEntity> call() throws Exception {
                // Each invocation opens a new cursor over the current table contents, so every
                // emission is a fresh snapshot rather than an incremental update.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
                    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                    final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
                    final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
                    final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
                    final int _cursorIndexOfProvince = CursorUtil.getColumnIndexOrThrow(_cursor, "province");
                    final int _cursorIndexOfCoordType = CursorUtil.getColumnIndexOrThrow(_cursor, "coordType");
                    final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
                    final int _cursorIndexOfDistrict = CursorUtil.getColumnIndexOrThrow(_cursor, "district");
                    final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "cityCode");
                    final int _cursorIndexOfAdCode = CursorUtil.getColumnIndexOrThrow(_cursor, "adCode");
                    final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
                    final int _cursorIndexOfRoad = CursorUtil.getColumnIndexOrThrow(_cursor, "road");
                    final int _cursorIndexOfPoiName = CursorUtil.getColumnIndexOrThrow(_cursor, "poiName");
                    final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
                    final int _cursorIndexOfStreetNum = CursorUtil.getColumnIndexOrThrow(_cursor, "streetNum");
                    final int _cursorIndexOfAoiName = CursorUtil.getColumnIndexOrThrow(_cursor, "aoiName");
                    final int _cursorIndexOfTrustedLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "trustedLevel");
                    final int _cursorIndexOfLocationType = CursorUtil.getColumnIndexOrThrow(_cursor, "locationType");
                    final int _cursorIndexOfBssId = CursorUtil.getColumnIndexOrThrow(_cursor, "bssId");
                    final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
                    final int _cursorIndexOfLac = CursorUtil.getColumnIndexOrThrow(_cursor, "lac");
                    final int _cursorIndexOfExInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "exInfo");
                    final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
                    final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");
                    // Rows are mapped exactly as in list(), so a null trustedLevel, locationType
                    // or string field is delivered to observers as null.
                    final List<LocationDBEntity> _result = new ArrayList<LocationDBEntity>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final LocationDBEntity _item;
                        _item = new LocationDBEntity();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpProvider;
                        _tmpProvider = _cursor.getString(_cursorIndexOfProvider);
                        _item.setProvider(_tmpProvider);
                        final double _tmpLatitude;
                        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                        _item.setLatitude(_tmpLatitude);
                        final double _tmpLongitude;
                        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                        _item.setLongitude(_tmpLongitude);
                        final double _tmpAltitude;
                        _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
                        _item.setAltitude(_tmpAltitude);
                        final float _tmpSpeed;
                        _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
                        _item.setSpeed(_tmpSpeed);
                        final float _tmpAccuracy;
                        _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
                        _item.setAccuracy(_tmpAccuracy);
                        final String _tmpProvince;
                        _tmpProvince = _cursor.getString(_cursorIndexOfProvince);
                        _item.setProvince(_tmpProvince);
                        final String _tmpCoordType;
                        _tmpCoordType = _cursor.getString(_cursorIndexOfCoordType);
                        _item.setCoordType(_tmpCoordType);
                        final String _tmpCity;
                        _tmpCity = _cursor.getString(_cursorIndexOfCity);
                        _item.setCity(_tmpCity);
                        final String _tmpDistrict;
                        _tmpDistrict = _cursor.getString(_cursorIndexOfDistrict);
                        _item.setDistrict(_tmpDistrict);
                        final String _tmpCityCode;
                        _tmpCityCode = _cursor.getString(_cursorIndexOfCityCode);
                        _item.setCityCode(_tmpCityCode);
                        final String _tmpAdCode;
                        _tmpAdCode = _cursor.getString(_cursorIndexOfAdCode);
                        _item.setAdCode(_tmpAdCode);
                        final String _tmpAddress;
                        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        _item.setAddress(_tmpAddress);
                        final String _tmpCountry;
                        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
                        _item.setCountry(_tmpCountry);
                        final String _tmpRoad;
                        _tmpRoad = _cursor.getString(_cursorIndexOfRoad);
                        _item.setRoad(_tmpRoad);
                        final String _tmpPoiName;
                        _tmpPoiName = _cursor.getString(_cursorIndexOfPoiName);
                        _item.setPoiName(_tmpPoiName);
                        final String _tmpStreet;
                        _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
                        _item.setStreet(_tmpStreet);
                        final String _tmpStreetNum;
                        _tmpStreetNum = _cursor.getString(_cursorIndexOfStreetNum);
                        _item.setStreetNum(_tmpStreetNum);
                        final String _tmpAoiName;
                        _tmpAoiName = _cursor.getString(_cursorIndexOfAoiName);
                        _item.setAoiName(_tmpAoiName);
                        final Integer _tmpTrustedLevel;
                        if (_cursor.isNull(_cursorIndexOfTrustedLevel)) {
                            _tmpTrustedLevel = null;
                        } else {
                            _tmpTrustedLevel = _cursor.getInt(_cursorIndexOfTrustedLevel);
                        }
                        _item.setTrustedLevel(_tmpTrustedLevel);
                        final Integer _tmpLocationType;
                        if (_cursor.isNull(_cursorIndexOfLocationType)) {
                            _tmpLocationType = null;
                        } else {
                            _tmpLocationType = _cursor.getInt(_cursorIndexOfLocationType);
                        }
                        _item.setLocationType(_tmpLocationType);
                        final String _tmpBssId;
                        _tmpBssId = _cursor.getString(_cursorIndexOfBssId);
                        _item.setBssId(_tmpBssId);
                        final int _tmpTimeZone;
                        _tmpTimeZone = _cursor.getInt(_cursorIndexOfTimeZone);
                        _item.setTimeZone(_tmpTimeZone);
                        final long _tmpTime;
                        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                        _item.setTime(_tmpTime);
                        final String _tmpCid;
                        _tmpCid = _cursor.getString(_cursorIndexOfCid);
                        _item.setCid(_tmpCid);
                        final String _tmpLac;
                        _tmpLac = _cursor.getString(_cursorIndexOfLac);
                        _item.setLac(_tmpLac);
                        final String _tmpExInfo;
                        _tmpExInfo = _cursor.getString(_cursorIndexOfExInfo);
                        _item.setExInfo(_tmpExInfo);
                        final boolean _tmpUploaded;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfUploaded);
                        _tmpUploaded = _tmp != 0;
                        _item.setUploaded(_tmpUploaded);
                        final long _tmpInsertTime;
                        _tmpInsertTime = _cursor.getLong(_cursorIndexOfInsertTime);
                        _item.setInsertTime(_tmpInsertTime);
                        _result.add(_item);
                    }
                    // The returned list becomes the LiveData's new value. A cleared table
                    // therefore emits an empty list, not null.
                    return _result;
                } finally {
                    // Only the cursor is closed here; the statement stays open for the next
                    // re-query and is released in finalize().
                    _cursor.close();
                }
            }
        });
    }

    /**
     * LiveData of at most count rows, newest first by the time column. For example, count = 10 on
     * a table of 25 rows emits the 10 rows with the largest time, in descending order. Rows with
     * equal time have no defined relative order, and in SQLite a negative LIMIT removes the bound
     * while 0 returns nothing.
     */
    @Override
    public LiveData<List<LocationDBEntity>> listDescLiveData(final int count) {
        final String _sql = "SELECT * FROM locations ORDER BY time DESC limit ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // count is bound once, when the LiveData is created; every later re-query reuses it.
        // Observing a different limit needs a new call.
        _statement.bindLong(_argIndex, count);
        // Like the other LiveData methods, this re-runs on any change to `locations`, even one
        // outside the limited window.
        return __db.getInvalidationTracker().createLiveData(new String[]{"locations"}, false, new Callable<List<LocationDBEntity>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<LocationDBEntity> call() throws Exception {
                // The bound LIMIT is applied by SQLite, so at most count rows are read from the
                // cursor.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
                    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                    final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
                    final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
                    final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
                    final int _cursorIndexOfProvince = CursorUtil.getColumnIndexOrThrow(_cursor, "province");
                    final int _cursorIndexOfCoordType = CursorUtil.getColumnIndexOrThrow(_cursor, "coordType");
                    final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
                    final int _cursorIndexOfDistrict = CursorUtil.getColumnIndexOrThrow(_cursor, "district");
                    final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "cityCode");
                    final int _cursorIndexOfAdCode = CursorUtil.getColumnIndexOrThrow(_cursor, "adCode");
                    final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
                    final int _cursorIndexOfRoad = CursorUtil.getColumnIndexOrThrow(_cursor, "road");
                    final int _cursorIndexOfPoiName = CursorUtil.getColumnIndexOrThrow(_cursor, "poiName");
                    final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
                    final int _cursorIndexOfStreetNum = CursorUtil.getColumnIndexOrThrow(_cursor, "streetNum");
                    final int _cursorIndexOfAoiName = CursorUtil.getColumnIndexOrThrow(_cursor, "aoiName");
                    final int _cursorIndexOfTrustedLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "trustedLevel");
                    final int _cursorIndexOfLocationType = CursorUtil.getColumnIndexOrThrow(_cursor, "locationType");
                    final int _cursorIndexOfBssId = CursorUtil.getColumnIndexOrThrow(_cursor, "bssId");
                    final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
                    final int _cursorIndexOfLac = CursorUtil.getColumnIndexOrThrow(_cursor, "lac");
                    final int _cursorIndexOfExInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "exInfo");
                    final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
                    final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");
                    // The list is sized from the limited result, so it never exceeds the bound
                    // count.
                    final List<LocationDBEntity> _result = new ArrayList<LocationDBEntity>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final LocationDBEntity _item;
                        _item = new LocationDBEntity();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpProvider;
                        _tmpProvider = _cursor.getString(_cursorIndexOfProvider);
                        _item.setProvider(_tmpProvider);
                        final double _tmpLatitude;
                        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                        _item.setLatitude(_tmpLatitude);
                        final double _tmpLongitude;
                        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                        _item.setLongitude(_tmpLongitude);
                        final double _tmpAltitude;
                        _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
                        _item.setAltitude(_tmpAltitude);
                        final float _tmpSpeed;
                        _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
                        _item.setSpeed(_tmpSpeed);
                        final float _tmpAccuracy;
                        _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
                        _item.setAccuracy(_tmpAccuracy);
                        final String _tmpProvince;
                        _tmpProvince = _cursor.getString(_cursorIndexOfProvince);
                        _item.setProvince(_tmpProvince);
                        final String _tmpCoordType;
                        _tmpCoordType = _cursor.getString(_cursorIndexOfCoordType);
                        _item.setCoordType(_tmpCoordType);
                        final String _tmpCity;
                        _tmpCity = _cursor.getString(_cursorIndexOfCity);
                        _item.setCity(_tmpCity);
                        final String _tmpDistrict;
                        _tmpDistrict = _cursor.getString(_cursorIndexOfDistrict);
                        _item.setDistrict(_tmpDistrict);
                        final String _tmpCityCode;
                        _tmpCityCode = _cursor.getString(_cursorIndexOfCityCode);
                        _item.setCityCode(_tmpCityCode);
                        final String _tmpAdCode;
                        _tmpAdCode = _cursor.getString(_cursorIndexOfAdCode);
                        _item.setAdCode(_tmpAdCode);
                        final String _tmpAddress;
                        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        _item.setAddress(_tmpAddress);
                        final String _tmpCountry;
                        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
                        _item.setCountry(_tmpCountry);
                        final String _tmpRoad;
                        _tmpRoad = _cursor.getString(_cursorIndexOfRoad);
                        _item.setRoad(_tmpRoad);
                        final String _tmpPoiName;
                        _tmpPoiName = _cursor.getString(_cursorIndexOfPoiName);
                        _item.setPoiName(_tmpPoiName);
                        final String _tmpStreet;
                        _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
                        _item.setStreet(_tmpStreet);
                        final String _tmpStreetNum;
                        _tmpStreetNum = _cursor.getString(_cursorIndexOfStreetNum);
                        _item.setStreetNum(_tmpStreetNum);
                        final String _tmpAoiName;
                        _tmpAoiName = _cursor.getString(_cursorIndexOfAoiName);
                        _item.setAoiName(_tmpAoiName);
                        final Integer _tmpTrustedLevel;
                        if (_cursor.isNull(_cursorIndexOfTrustedLevel)) {
                            _tmpTrustedLevel = null;
                        } else {
                            _tmpTrustedLevel = _cursor.getInt(_cursorIndexOfTrustedLevel);
                        }
                        _item.setTrustedLevel(_tmpTrustedLevel);
                        final Integer _tmpLocationType;
                        if (_cursor.isNull(_cursorIndexOfLocationType)) {
                            _tmpLocationType = null;
                        } else {
                            _tmpLocationType = _cursor.getInt(_cursorIndexOfLocationType);
                        }
                        _item.setLocationType(_tmpLocationType);
                        final String _tmpBssId;
                        _tmpBssId = _cursor.getString(_cursorIndexOfBssId);
                        _item.setBssId(_tmpBssId);
                        final int _tmpTimeZone;
                        _tmpTimeZone = _cursor.getInt(_cursorIndexOfTimeZone);
                        _item.setTimeZone(_tmpTimeZone);
                        final long _tmpTime;
                        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                        _item.setTime(_tmpTime);
                        final String _tmpCid;
                        _tmpCid = _cursor.getString(_cursorIndexOfCid);
                        _item.setCid(_tmpCid);
                        final String _tmpLac;
                        _tmpLac = _cursor.getString(_cursorIndexOfLac);
                        _item.setLac(_tmpLac);
                        final String _tmpExInfo;
                        _tmpExInfo = _cursor.getString(_cursorIndexOfExInfo);
                        _item.setExInfo(_tmpExInfo);
                        final boolean _tmpUploaded;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfUploaded);
                        _tmpUploaded = _tmp != 0;
                        _item.setUploaded(_tmpUploaded);
                        final long _tmpInsertTime;
                        _tmpInsertTime = _cursor.getLong(_cursorIndexOfInsertTime);
                        _item.setInsertTime(_tmpInsertTime);
                        // Appending in cursor order preserves the descending time order from the
                        // SQL.
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * LiveData of at most limitCount rows, oldest first by the time column. For example,
     * limitCount = 3 with times 50, 10 and 30 plus a fourth row at 70 emits the rows at 10, 30 and
     * 50. Ties in time keep no guaranteed order.
     */
    @Override
    public LiveData<List<LocationDBEntity>> listLiveData(final int limitCount) {
        final String _sql = "SELECT * FROM locations ORDER BY time limit ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The limit is fixed at creation, just as in listDescLiveData.
        _statement.bindLong(_argIndex, limitCount);
        // This shares the `locations` table name with the other two LiveData queries, so a single
        // insert, delete or clear refreshes all active ones.
        return __db.getInvalidationTracker().createLiveData(new String[]{"locations"}, false, new Callable<List<LocationDBEntity>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<LocationDBEntity> call() throws Exception {
                // A new cursor is opened per invalidation, while the bound statement created above
                // is reused.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
                    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                    final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
                    final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
                    final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
                    final int _cursorIndexOfProvince = CursorUtil.getColumnIndexOrThrow(_cursor, "province");
                    final int _cursorIndexOfCoordType = CursorUtil.getColumnIndexOrThrow(_cursor, "coordType");
                    final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
                    final int _cursorIndexOfDistrict = CursorUtil.getColumnIndexOrThrow(_cursor, "district");
                    final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "cityCode");
                    final int _cursorIndexOfAdCode = CursorUtil.getColumnIndexOrThrow(_cursor, "adCode");
                    final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
                    final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
                    final int _cursorIndexOfRoad = CursorUtil.getColumnIndexOrThrow(_cursor, "road");
                    final int _cursorIndexOfPoiName = CursorUtil.getColumnIndexOrThrow(_cursor, "poiName");
                    final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
                    final int _cursorIndexOfStreetNum = CursorUtil.getColumnIndexOrThrow(_cursor, "streetNum");
                    final int _cursorIndexOfAoiName = CursorUtil.getColumnIndexOrThrow(_cursor, "aoiName");
                    final int _cursorIndexOfTrustedLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "trustedLevel");
                    final int _cursorIndexOfLocationType = CursorUtil.getColumnIndexOrThrow(_cursor, "locationType");
                    final int _cursorIndexOfBssId = CursorUtil.getColumnIndexOrThrow(_cursor, "bssId");
                    final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
                    final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
                    final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
                    final int _cursorIndexOfLac = CursorUtil.getColumnIndexOrThrow(_cursor, "lac");
                    final int _cursorIndexOfExInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "exInfo");
                    final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
                    final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");
                    // When the table holds fewer rows than limitCount, every row is returned and
                    // the list is sized to that smaller count.
                    final List<LocationDBEntity> _result = new ArrayList<LocationDBEntity>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final LocationDBEntity _item;
                        _item = new LocationDBEntity();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpProvider;
                        _tmpProvider = _cursor.getString(_cursorIndexOfProvider);
                        _item.setProvider(_tmpProvider);
                        final double _tmpLatitude;
                        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                        _item.setLatitude(_tmpLatitude);
                        final double _tmpLongitude;
                        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                        _item.setLongitude(_tmpLongitude);
                        final double _tmpAltitude;
                        _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
                        _item.setAltitude(_tmpAltitude);
                        final float _tmpSpeed;
                        _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
                        _item.setSpeed(_tmpSpeed);
                        final float _tmpAccuracy;
                        _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
                        _item.setAccuracy(_tmpAccuracy);
                        final String _tmpProvince;
                        _tmpProvince = _cursor.getString(_cursorIndexOfProvince);
                        _item.setProvince(_tmpProvince);
                        final String _tmpCoordType;
                        _tmpCoordType = _cursor.getString(_cursorIndexOfCoordType);
                        _item.setCoordType(_tmpCoordType);
                        final String _tmpCity;
                        _tmpCity = _cursor.getString(_cursorIndexOfCity);
                        _item.setCity(_tmpCity);
                        final String _tmpDistrict;
                        _tmpDistrict = _cursor.getString(_cursorIndexOfDistrict);
                        _item.setDistrict(_tmpDistrict);
                        final String _tmpCityCode;
                        _tmpCityCode = _cursor.getString(_cursorIndexOfCityCode);
                        _item.setCityCode(_tmpCityCode);
                        final String _tmpAdCode;
                        _tmpAdCode = _cursor.getString(_cursorIndexOfAdCode);
                        _item.setAdCode(_tmpAdCode);
                        final String _tmpAddress;
                        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
                        _item.setAddress(_tmpAddress);
                        final String _tmpCountry;
                        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
                        _item.setCountry(_tmpCountry);
                        final String _tmpRoad;
                        _tmpRoad = _cursor.getString(_cursorIndexOfRoad);
                        _item.setRoad(_tmpRoad);
                        final String _tmpPoiName;
                        _tmpPoiName = _cursor.getString(_cursorIndexOfPoiName);
                        _item.setPoiName(_tmpPoiName);
                        final String _tmpStreet;
                        _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
                        _item.setStreet(_tmpStreet);
                        final String _tmpStreetNum;
                        _tmpStreetNum = _cursor.getString(_cursorIndexOfStreetNum);
                        _item.setStreetNum(_tmpStreetNum);
                        final String _tmpAoiName;
                        _tmpAoiName = _cursor.getString(_cursorIndexOfAoiName);
                        _item.setAoiName(_tmpAoiName);
                        final Integer _tmpTrustedLevel;
                        if (_cursor.isNull(_cursorIndexOfTrustedLevel)) {
                            _tmpTrustedLevel = null;
                        } else {
                            _tmpTrustedLevel = _cursor.getInt(_cursorIndexOfTrustedLevel);
                        }
                        _item.setTrustedLevel(_tmpTrustedLevel);
                        final Integer _tmpLocationType;
                        if (_cursor.isNull(_cursorIndexOfLocationType)) {
                            _tmpLocationType = null;
                        } else {
                            _tmpLocationType = _cursor.getInt(_cursorIndexOfLocationType);
                        }
                        _item.setLocationType(_tmpLocationType);
                        final String _tmpBssId;
                        _tmpBssId = _cursor.getString(_cursorIndexOfBssId);
                        _item.setBssId(_tmpBssId);
                        final int _tmpTimeZone;
                        _tmpTimeZone = _cursor.getInt(_cursorIndexOfTimeZone);
                        _item.setTimeZone(_tmpTimeZone);
                        final long _tmpTime;
                        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                        _item.setTime(_tmpTime);
                        final String _tmpCid;
                        _tmpCid = _cursor.getString(_cursorIndexOfCid);
                        _item.setCid(_tmpCid);
                        final String _tmpLac;
                        _tmpLac = _cursor.getString(_cursorIndexOfLac);
                        _item.setLac(_tmpLac);
                        final String _tmpExInfo;
                        _tmpExInfo = _cursor.getString(_cursorIndexOfExInfo);
                        _item.setExInfo(_tmpExInfo);
                        final boolean _tmpUploaded;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfUploaded);
                        // The nonzero-is-true rule matches the other read methods, so the uploaded
                        // flag reads the same from every query.
                        _tmpUploaded = _tmp != 0;
                        _item.setUploaded(_tmpUploaded);
                        final long _tmpInsertTime;
                        _tmpInsertTime = _cursor.getLong(_cursorIndexOfInsertTime);
                        _item.setInsertTime(_tmpInsertTime);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed on every path, including a failed column lookup; the
                    // statement waits for finalize().
                    _cursor.close();
                }
            }
        });
    }
}
