package com.dralabex.supermap.bookmark.bookmark

/**
 * Info of a "plugin" bookmark. Its keys are the Dart side's own, so the map is kept as received.
 */
class PluginInfo : BaseInfo() {
    var info: Map<String, Any?> = emptyMap()

    override fun toMap(): Map<String, Any?> {
        return info
    }

    override fun fromMap(map: Map<String, Any?>): PluginInfo {
        info = LinkedHashMap(map)
        return this
    }
}
