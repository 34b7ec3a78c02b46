/*
 * Process-wide singleton that holds the map's visible region as text for the map-bounds header.
 * The text starts empty and each setMapVisibleRegion call replaces it.
 */
package com.dralabex.map.webview.utils

import com.mapbox.mapboxsdk.geometry.LatLngBounds

class MapBoundsHeaderAdder private constructor() {
    private var _currentScope = ""
    val currentScope get() = _currentScope
    fun setMapVisibleRegion(latLngBounds: LatLngBounds) {
        val west = latLngBounds.northEast
        val east = latLngBounds.southWest
        // The order is southwest latitude and longitude, then northeast latitude and longitude;
        // bounds from (1, 2) to (3, 4) give "1.0,2.0,3.0,4.0".
        _currentScope = "${east.latitude},${east.longitude},${west.latitude},${west.longitude}"
    }

    companion object {
        // 单例模式
        @Volatile
        private var instance: MapBoundsHeaderAdder? = null

        fun getInstance(): MapBoundsHeaderAdder {
            return when {
                // Double-checked locking on the volatile field creates only one instance when
                // several threads make the first call at once.
                instance == null -> synchronized(MapBoundsHeaderAdder::class) {
                    if (instance == null) {
                        instance =
                            MapBoundsHeaderAdder()
                    }
                    instance!!
                }
                else -> instance!!
            }
        }
    }
}
