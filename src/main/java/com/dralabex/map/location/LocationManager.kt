/*
 * One shared manager sends start and stop to each registered LocationProvider and gathers their
 * callbacks through one internal listener. Each non-null update is stored in currentLocation
 * before it is passed on to onLocationChangeListener, and GPS state changes are passed on
 * unchanged. A provider added after start is not started until start is called again.
 */
package com.dralabex.map.location

import kotlin.LazyThreadSafetyMode

class LocationManager {

    companion object {
        /**
         * Built on first access under a lock, so every thread gets the same instance.
         */
        val instance: LocationManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LocationManager()
        }
    }

    var currentLocation: Location? = null

    var onLocationChangeListener: OnLocationChangeListener? = null

    private val listener: OnLocationChangeListener = object : OnLocationChangeListener {
        override fun onLocationUpdate(location: Location?) {
            // Null updates are dropped and currentLocation keeps its last value.
            location?.let {
                currentLocation = it

                onLocationChangeListener?.onLocationUpdate(it)
            }
        }

        override fun onGpsStateChange(provider: String, enable: Boolean) {
            onLocationChangeListener?.onGpsStateChange(provider, enable)
        }
    }

    var locationProviders: MutableList<LocationProvider> = mutableListOf()

    fun addProvider(provider: LocationProvider) {
        // Wires the provider to the internal listener so its updates reach currentLocation.
        provider.setListener(listener)
        locationProviders.add(provider)
    }

    /**
     * @param interval 定位间隔
     * @param useGps 是否使用GPS定位
     * @param useNetwork 是否使用网络定位
     */
    fun start(interval: Long, useGps: Boolean, useNetwork: Boolean) {
        locationProviders.forEach {
            it.start(interval, useGps, useNetwork)
        }
    }

    fun stop() {
        locationProviders.forEach {
            it.stop()
        }
    }
}
