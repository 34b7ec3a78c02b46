package com.dralabex.map.location

/**
 * A source of fixes that LocationManager starts and stops; fixes go to the listener it was given.
 */
abstract class LocationProvider {
    var active = false

    private var changeListener: OnLocationChangeListener? = null

    val listener: OnLocationChangeListener?
        get() = changeListener

    fun setListener(listener: OnLocationChangeListener) {
        changeListener = listener
    }

    abstract fun getProviderName(): String

    abstract fun start(interval: Long, useGps: Boolean, useNetwork: Boolean)

    abstract fun stop()
}
