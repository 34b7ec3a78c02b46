/*
 * Holds an immutable latitude and longitude pair as a plain event object.
 */
package com.dralabex.supermap.framework

class ClearMarkerEvent(val lat: Double, val lng: Double)
