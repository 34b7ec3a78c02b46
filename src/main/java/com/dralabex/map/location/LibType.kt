package com.dralabex.map.location

/**
 * Which location library produced a fix.
 */
enum class LibType {
    NONE,
    AMAP
}
