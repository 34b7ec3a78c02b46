package com.dralabex.map.location.service.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A location job (智能位置认领) from Flutter: fixes are recorded while now (seconds) is within [startTime, endTime].
 */
@Entity(tableName = "location_jobs")
data class LocationJobEntity(
    @PrimaryKey val id: String,
    val startTime: Int,
    val endTime: Int
)
