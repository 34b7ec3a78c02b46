/*
 * Forwards platform location fixes that report a positive accuracy, wrapped in the app's Location
 * type, to an optional listener, and can judge whether a fix beats LocationManager's current one.
 */
package com.dralabex.map.location.natives

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

import com.dralabex.map.location.LocationManager
import com.dralabex.map.location.LocationUtils
import com.dralabex.map.location.OnLocationChangeListener

class GeneralLocationListener(
    private val providerName: String,
    val name: String,
    private val listener: OnLocationChangeListener?
) : LocationListener {

    override fun onLocationChanged(location: Location) {
        // Location.getAccuracy returns 0 when no accuracy is set, so such fixes are dropped here.
        if (location.accuracy <= 0) {
            return
        }
        listener?.onLocationUpdate(com.dralabex.map.location.Location(location))
    }

    protected fun isLocationBetterThanLast(newLocation: Location, lastLocation: Location): Boolean {
        val preciseDistance = LocationUtils.getDiffWithLastLocation(
            lastLocation,
            newLocation
        )
        // Speed is floored at 5.0. With both speeds at 0, a LocationUtils value of 2 and a last
        // accuracy of 10, the threshold is 5.0*2+10 = 20, so a new accuracy of 15 counts as
        // better.
        val averageSpeed = Math.max(DEFAULT_SPEED_MPS, (newLocation.speed + lastLocation.speed) / 2.0)
        val inaccuraryFromSpeed =
            averageSpeed * preciseDistance + lastLocation.accuracy
        return if (newLocation.accuracy < inaccuraryFromSpeed) {
            true
        } else false
    }

    internal fun isLocationBetterThanLast(location: Location?): Boolean {
        if (location == null) {
            return false
        }
        // A null fix is never better, and when no current location is held, any fix is.
        val lastLocation = LocationManager.instance.currentLocation ?: return true
        return isLocationBetterThanLast(location, lastLocation)
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
    }

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}
    companion object {
        /**
         * 默认移动速度
         */
        const val DEFAULT_SPEED_MPS = 5.0
    }

}
