package com.dralabex.map.location.service.db

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Fixes and location jobs. Its implementation LocationDB_Impl is written by hand, beside the checked-in
 * LocationDao_Impl.
 */
@Database(entities = [LocationDBEntity::class, LocationJobEntity::class], version = 1, exportSchema = false)
abstract class LocationDB : RoomDatabase() {
    abstract fun locationDao(): LocationDao?

    abstract fun locationJobDao(): LocationJobDao
}
