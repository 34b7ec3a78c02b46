/*
 * Reads and writes location jobs keyed by id; LocationService uses these jobs to decide whether to
 * record fixes and whether to keep running.
 */
package com.dralabex.map.location.service.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Location jobs; LocationJobDao_Impl implements it.
 */
@Dao
public interface LocationJobDao {
    /**
     * REPLACE makes an insert with an existing id overwrite that job's times.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<LocationJobEntity> jobs);

    @Query("DELETE FROM location_jobs WHERE id = :id")
    void delete(String id);

    @Query("DELETE FROM location_jobs")
    void clear();

    @Query("SELECT * FROM location_jobs")
    List<LocationJobEntity> list();
}
