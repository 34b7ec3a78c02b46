/*
 * Represents a saved bookmark and converts it to and from a map, with its payload nested under
 * "info". When reading, the "type" string decides which payload class parses that nested map.
 */
package com.dralabex.supermap.bookmark.bookmark

class Bookmark(
    val id: String,
    val status: Int = BookmarkStatus.STATUS_ADD,
    val type: String,
    val time: Int = 0,
    val memo: String,
    val userId: String,
    val info: BaseInfo
) {
    fun toMap(): Map<String, Any> {
        return mapOf(
            "id" to id,
            "status" to status,
            "type" to type,
            "time" to time,
            "memo" to memo,
            "user_id" to userId,
            "info" to info.toMap()
        )
    }

    companion object {

        @JvmStatic
        fun fromMap(map: Map<String, Any?>): Bookmark {
            // Type is read first because it is both a stored field and the key that chooses which
            // BaseInfo subclass parses "info".
            val type = map["type"] as String
            return Bookmark(
                id = map["id"] as String,
                status = map["status"] as Int,
                type = type,
                time = map["time"] as Int,
                memo = map["memo"] as String,
                userId = map["user_id"] as String,
                info = convertInfo(type, map["info"] as Map<String, Any?>)
            )
        }

        /**
         * For example, type "web" gives WebInfo().fromMap(info). Any string other than the three
         * listed throws, so the whole fromMap call fails.
         */
        private fun convertInfo(type: String, info: Map<String, Any?>): BaseInfo {
            return when (type) {
                "attraction" -> {
                    AttractionInfo().fromMap(info)
                }
                "web" -> {
                    WebInfo().fromMap(info)
                }
                "plugin" -> {
                    PluginInfo().fromMap(info)
                }
                else -> {
                    throw Exception("Bookmark type error $type,must be one of [attraction,web,plugin]")
                }
            }
        }
    }
}
