/*
 * Room maps each property to a column of the locations table. Because id starts at 0, Room treats
 * it as unset and assigns the autoincrement key on insert.
 */
package com.dralabex.map.location.service.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One saved fix (table `locations`); the fields mirror com.dralabex.map.location.Location.
 */
@Entity(tableName = "locations")
class LocationDBEntity {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var provider: String? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var altitude: Double = 0.0
    var speed: Float = 0f
    var accuracy: Float = 0f
    var province: String? = null
    var coordType: String? = null
    var city: String? = null
    var district: String? = null
    var cityCode: String? = null
    var adCode: String? = null
    var address: String? = null
    var country: String? = null
    var road: String? = null
    var poiName: String? = null
    var street: String? = null
    var streetNum: String? = null
    var aoiName: String? = null
    /**
     * trustedLevel and locationType are nullable Ints, so a fix without them stores NULL rather
     * than 0.
     */
    var trustedLevel: Int? = null
    var locationType: Int? = null
    var bssId: String? = null
    var timeZone: Int = 0
    var time: Long = 0
    var cid: String? = null
    var lac: String? = null
    var exInfo: String? = null
    /**
     * New fixes start with uploaded set to false; LocationDao.list(uploaded) selects rows by this
     * flag.
     */
    var uploaded: Boolean = false
    var insertTime: Long = 0
}
