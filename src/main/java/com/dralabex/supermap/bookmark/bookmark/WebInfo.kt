/*
 * Payload for web bookmarks: a URL and a region id, written and read under the "url" and
 * "region_id" keys.
 */
package com.dralabex.supermap.bookmark.bookmark

class WebInfo : BaseInfo() {
    var url: String? = null
    var regionId: Int = 0

    override fun toMap(): Map<String, Any?> {
        return mapOf(
            "url" to url,
            "region_id" to regionId
        )
    }

    override fun fromMap(map: Map<String, Any?>): WebInfo {
        url = map["url"] as String?
        regionId = map["region_id"] as Int
        return this
    }
}
