package com.dralabex.map.location.service

/**
 * Settings of the location service and of the trace upload, kept by ConfigUtil.
 *
 * @param interval ms between fixes
 * @param fastestInterval ms, the shortest accepted gap between fixes
 * @param reportJobInterval ms, the shortest gap between two trace uploads
 * @param maxReportInterval ms, the longest gap between two trace uploads
 */
data class LocationServiceConfig(
    var interval: Int = 10 * 1000,
    var fastestInterval: Int = 10 * 1000,
    var reportJobInterval: Long = 15 * 60 * 1000L,
    var maxReportInterval: Long = 30 * 60 * 1000L,
    var muid: String = "",
    var appType: String = "",
    var useGps: Boolean = true,
    var useNetwork: Boolean = true,
    var testUserId: String? = null,
    var userAgent: String? = null,
    var delUploadedLocations: Boolean = false,
    var lastReportDate: Long = 0,
    var isDev: Boolean = false
)
