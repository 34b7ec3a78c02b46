package com.dralabex.map.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sets each entry of defaultHeader as a header of every request.
 */
class HeaderInterceptor(private val defaultHeader: Map<String, String>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        defaultHeader.forEach { (name, value) -> builder.header(name, value) }
        return chain.proceed(builder.build())
    }
}
