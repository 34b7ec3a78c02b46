/*
 * Decides whether a URL's host gets the map-bounds header by matching it against a lazily compiled
 * regex of domain alternatives.
 */
package com.dralabex.map.webview.utils

import android.text.TextUtils
import java.net.URL

const val MAP_BOUNDS_HEARDER_KEY: String = "Map-View-Bounds"

/** 需要增加地图范围的H5域名 */
private val URL_SHOULD_ADD_MAP_BOUNDS_HEADER = """
           (?:site-a\.example)|(?:site-b\.example)|(?:site-c\.example)|(?:site-d\.example)|(?:site-e\.example)|(?:site-f\.example)
        """.trim()
val URL_ADD_MAP_BOUNDS by lazy {
    URL_SHOULD_ADD_MAP_BOUNDS_HEADER.toRegex()
}


fun shouldAddMapBoundsHeader(url: String?): Boolean {
    if (TextUtils.isEmpty(url)) return false
    if (!url!!.startsWith("http") && !url.startsWith("https")) return false
    val host = URL(url).host
    // The match is partial, so a subdomain such as "m.site-a.example" also matches.
    return URL_ADD_MAP_BOUNDS.containsMatchIn(host)
}
