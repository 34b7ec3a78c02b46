/*
 * Adapts Android's system LocationManager to the app's LocationProvider. start registers a
 * GeneralLocationListener with the network provider, and also with GPS when alwaysUseGPS is set;
 * each listener forwards fixes to the inherited listener. stop unregisters whichever listeners
 * exist and clears active.
 */
package com.dralabex.map.location.natives

import android.content.Context
import android.location.LocationManager

import com.dralabex.map.location.LocationProvider

class NativeLocationProvider(context: Context) : LocationProvider() {

    var locationManager: LocationManager = context.getSystemService(
        Context.LOCATION_SERVICE
    ) as LocationManager

    private var gpsLocationListener: GeneralLocationListener?=null

    private var networkLocationListener: GeneralLocationListener? = null

    override fun getProviderName(): String {
        return "NativeLocationProvider"
    }

    override fun start(minTimeInMs: Long, alwaysUseGPS: Boolean, useNetwork: Boolean) {
        // Repeated start calls return early while active, so no second set of listeners is
        // registered.
        if (active) return
        if (alwaysUseGPS) {
            gpsLocationListener = GeneralLocationListener(
                "NativeLocationProvider",
                "gps",
                listener
            )
            // minTimeInMs sets the minimum interval between updates, and a minimum distance of 0
            // means staying still does not hold back updates.
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                minTimeInMs,
                0f,
                gpsLocationListener!!
            )
        }

        networkLocationListener = GeneralLocationListener(
            "NativeLocationProvider",
            "network",
            listener
        )

        locationManager.requestLocationUpdates(
            LocationManager.NETWORK_PROVIDER,
            minTimeInMs,
            0f,
            networkLocationListener!!
        )

        active = true
    }

    override fun stop() {
        gpsLocationListener?.run {
            locationManager.removeUpdates(this)
        }

        networkLocationListener?.run {
            locationManager.removeUpdates(this)
        }
        active = false
    }
}
