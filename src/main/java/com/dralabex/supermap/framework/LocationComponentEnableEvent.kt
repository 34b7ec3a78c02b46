/*
 * Wraps a single boolean enable flag as an immutable event object.
 */
package com.dralabex.supermap.framework

class LocationComponentEnableEvent(val enable: Boolean)
