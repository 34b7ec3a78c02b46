/*
 * In dev mode, rewrites each request URL by swapping a matching key from urls for its mapped
 * value; outside dev mode, requests pass through unchanged.
 */
package com.dralabex.map.network

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class UrlInterceptor @JvmOverloads constructor(
    private val urls: Map<String, String>,
    private val isDev: Boolean = false
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        if(!isDev) {
            return chain.proceed(chain.request())
        }
        val request: Request = chain.request()
       val url = request.url.toString()
        var newUrl = url
        // Every key is tested against the original url, so if several keys match, the last one in
        // map order wins.
        for(config in urls) {
            if(url.startsWith(config.key)) {
                newUrl = url.replace(config.key, config.value)
            }
        }
        val builder = request.newBuilder()
        builder.url(newUrl)
        return chain.proceed(builder.build())
    }
}
