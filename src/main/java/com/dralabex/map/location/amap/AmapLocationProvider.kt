/*
 * Adapts the AMap location client to the app's LocationProvider contract. A call to start is
 * ignored while active; otherwise startLocation creates the client and options on first use,
 * switches between single-shot and periodic mode based on the interval, optionally enables a
 * foreground notification, and registers this object as the callback. Each AMap fix is copied into
 * a Location, together with cell ids, the shared bssId, time zone and error details, and passed to
 * the listener. stop unregisters and stops the client but keeps it for reuse.
 */
package com.dralabex.map.location.amap

import android.content.Context
import android.os.Build
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.dralabex.map.location.LibType
import com.dralabex.map.location.Location
import com.dralabex.map.location.LocationProvider
import com.dralabex.map.location.LocationUtils

class AmapLocationProvider(
        val context: Context,
        val iconResId: Int,
        val notificationContentResId: Int = -1,
        var options: AMapLocationClientOption? = null,
        var enableBackgroundLocation: Boolean = true
) :
        LocationProvider(), AMapLocationListener {
    var locationClient: AMapLocationClient? = null

    override fun start(interval: Long, useGps: Boolean, useNetwork: Boolean) {
        if (active) {
            return
        }
        startLocation(interval)
        active = true
    }

    /**
     * Does not read or set active, so calling it directly bypasses the guard in start.
     */
    fun startLocation(interval: Long) {
        if (locationClient == null) {
            locationClient = AMapLocationClient(context.applicationContext)
        }
        locationClient?.let { client ->
            if (options == null) {
                // Options passed in by the caller are modified in place by the next lines.
                options = AMapLocationClientOption()
            }
            // An interval of 0 or less requests a single fix. For example, 5000 requests periodic
            // fixes every 5000 ms.
            if (interval <= 0) {
                options?.isOnceLocation = true
            } else {
                options?.isOnceLocation = false
                options?.interval = interval
            }
            client.setLocationOption(options)
            if (enableBackgroundLocation) {
                // The notification always shows the "locating on" state and is given the id 2340.
                client.enableBackgroundLocation(2340, LocationUtils.buildStateNotification(context, true))
            }
            // The listener has to be registered again on every start, because stop unregisters it.
            client.setLocationListener(this)
        }
        locationClient?.startLocation()
    }

    override fun stop() {
        locationClient?.let { client ->
            client.unRegisterLocationListener(this)
            if (enableBackgroundLocation) {
                client.disableBackgroundLocation(true)
            }
            // The client is stopped but not set to null, so the next start reuses it.
            client.stopLocation()
        }
        active = false
    }

    override fun onLocationChanged(location: AMapLocation?) {
        // A null fix is dropped. If no listener is set, nothing is built and the cell lookup is
        // skipped.
        location ?: return
        listener?.let {
            val loc = Location(location)
            val cellLocationInfo = LocationUtils.getCellLocationInfo(context)
            val lac = cellLocationInfo?.lac
            val cid = cellLocationInfo?.cid
            loc.bssId = LocationUtils.bssId
            // Empty strings stand in for cell ids that are unavailable.
            loc.cid = cid?.toString() ?: ""
            loc.lac = lac?.toString() ?: ""
            loc.province = location.province
            loc.coordType = location.coordType
            loc.city = location.city
            loc.district = location.district
            loc.cityCode = location.cityCode
            loc.adCode = location.adCode
            loc.address = location.address
            loc.country = location.country
            loc.road = location.road
            loc.poiName = location.poiName
            loc.street = location.street
            loc.streetNum = location.streetNum
            loc.aoiName = location.aoiName
            loc.locationType = location.locationType
            loc.trustedLevel = location.trustedLevel
            // Milliseconds to whole seconds, with truncation. For example, 12,999 ms gives 12.
            loc.shortTime = (location.time / 1000).toInt()
            loc.timeZone = LocationUtils.getTimeZone()
            // A JSON-shaped string with the AMap error code, the error text inserted as is, and
            // the source tag "amap".
            loc.exInfo =
                    "{\"errorCode\":${location.errorCode},\"errorMsg\":\"${location.errorInfo}\",\"from\":\"amap\"}"
            loc.libType = LibType.AMAP
            loc.latitude = location.latitude
            loc.longitude = location.longitude
            // The bearing accuracy getter exists only from API 26, so older devices leave the
            // field unset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                loc.bearingAccuracyDegrees = location.bearingAccuracyDegrees
            }
            it.onLocationUpdate(loc)
        }
    }

    override fun getProviderName(): String {
        return "AmapLocationProvider"
    }
}
