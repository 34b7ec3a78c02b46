/*
 * Mutable record of one picture's path and metadata; unread fields stay zero.
 */
package com.dralabex.module.common.utils

data class Image(
        var path: String,
        var date: Long = 0L,
        var lat: Double = 0.0,
        var lng: Double = 0.0,
        var size: Long = 0L,
        var width: Int = 0,
        var height: Int = 0
)
