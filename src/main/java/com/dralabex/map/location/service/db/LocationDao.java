/*
 * Room DAO for saved fixes: it inserts, deletes and lists rows of the locations table, either as
 * plain lists or as LiveData that runs the query again when the table changes.
 */
package com.dralabex.map.location.service.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * Saved fixes; LocationDao_Impl implements it.
 */
@Dao
public interface LocationDao {
    @Insert
    long insert(LocationDBEntity t);

    @Delete
    void del(LocationDBEntity... t);

    @Delete
    void del(List<LocationDBEntity> t);

    @Query("DELETE FROM locations")
    void clear();

    @Query("SELECT * FROM locations")
    List<LocationDBEntity> list();

    /**
     * Room binds the boolean as 0 or 1, matching the INTEGER uploaded column.
     */
    @Query("SELECT * FROM locations WHERE uploaded=:uploaded")
    List<LocationDBEntity> list(boolean uploaded);

    @Query("SELECT * FROM locations")
    LiveData<List<LocationDBEntity>> listLiveData();

    /**
     * Returns the newest count fixes ordered by fix time, while listLiveData(int) returns the
     * oldest limitCount.
     */
    @Query("SELECT * FROM locations ORDER BY time DESC limit :count")
    LiveData<List<LocationDBEntity>> listDescLiveData(int count);

    @Query("SELECT * FROM locations ORDER BY time limit :limitCount")
    LiveData<List<LocationDBEntity>> listLiveData(int limitCount);
}
