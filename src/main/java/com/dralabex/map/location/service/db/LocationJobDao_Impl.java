/*
 * Runs the job table's SQL through Room's RoomDatabase. Inserts go through an
 * EntityInsertionAdapter, the two deletes share one execute helper, and list reads every row into
 * LocationJobEntity objects. Each write opens its own transaction, which nests inside an outer one
 * such as updateLocationJobs.
 */
package com.dralabex.map.location.service.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written in the form of Room's generated DAOs (no annotation processor runs in this build).
 */
public final class LocationJobDao_Impl implements LocationJobDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<LocationJobEntity> __insertionAdapter;

    public LocationJobDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapter = new EntityInsertionAdapter<LocationJobEntity>(__db) {
            @Override
            public String createQuery() {
                // Because id is the TEXT primary key, INSERT OR REPLACE makes a repeated id
                // overwrite the old row, matching the DAO's REPLACE strategy.
                return "INSERT OR REPLACE INTO `location_jobs` (`id`,`startTime`,`endTime`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LocationJobEntity value) {
                // Bind positions 1 to 3 follow the column order in createQuery.
                stmt.bindString(1, value.getId());
                stmt.bindLong(2, value.getStartTime());
                stmt.bindLong(3, value.getEndTime());
            }
        };
    }

    @Override
    public void insert(final List<LocationJobEntity> jobs) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The adapter binds and runs the statement once per job; an empty list writes nothing
            // but still commits the transaction.
            __insertionAdapter.insert(jobs);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final String id) {
        execute("DELETE FROM location_jobs WHERE id = ?", id);
    }

    @Override
    public void clear() {
        execute("DELETE FROM location_jobs", null);
    }

    /**
     * With a null arg no parameter is bound, which is what clear needs; delete passes its id for
     * the single placeholder.
     */
    private void execute(String sql, String arg) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __db.compileStatement(sql);
        if (arg != null) {
            _stmt.bindString(1, arg);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            // The statement is closed in finally, so it is released even when the update throws.
            // An IOException from close is ignored because by then the transaction has already
            // ended.
            __db.endTransaction();
            try {
                _stmt.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public List<LocationJobEntity> list() {
        // acquire with 0 arguments takes a pooled query object, and release returns it to the pool
        // after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM location_jobs", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // The list is sized from the row count, and an empty table yields an empty list rather
            // than null.
            final List<LocationJobEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the result lacks the
                // named column.
                _result.add(new LocationJobEntity(
                        _cursor.getString(_cursor.getColumnIndexOrThrow("id")),
                        _cursor.getInt(_cursor.getColumnIndexOrThrow("startTime")),
                        _cursor.getInt(_cursor.getColumnIndexOrThrow("endTime"))));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
