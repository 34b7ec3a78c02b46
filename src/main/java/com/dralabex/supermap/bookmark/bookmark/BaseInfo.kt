/*
 * Contract for bookmark payloads: write themselves to a map and fill themselves from one.
 */
package com.dralabex.supermap.bookmark.bookmark

abstract class BaseInfo {
    abstract fun toMap(): Map<String, Any?>
    abstract fun fromMap(map: Map<String, Any?>): BaseInfo
}
