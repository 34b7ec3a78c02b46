/*
 * OkHttp interceptor that writes a request line, then optional headers, then a response line with
 * the elapsed milliseconds. level() chooses how much is written, with BASIC as the default, and it
 * returns this so the call can be chained while the client is being built.
 */
package com.dralabex.map.network

import com.dralabex.map.log.LogUtil
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request and its response through a Logger (LogUtil by default), as much as the level asks for.
 */
class HttpLoggingInterceptor(private val logger: Logger = object : Logger {
    override fun log(message: String) {
        LogUtil.i(message)
    }
}) : Interceptor {

    interface Logger {
        fun log(message: String)
    }

    enum class Level { NONE, BASIC, HEADERS, BODY }

    private var level = Level.BASIC

    fun level(level: Level): HttpLoggingInterceptor {
        this.level = level
        return this
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // At NONE the request passes through with no logging and no timing.
        if (level == Level.NONE) {
            return chain.proceed(request)
        }
        // A request with no body shows 0; a body of unknown length shows the -1 that contentLength
        // returns.
        logger.log("--> ${request.method} ${request.url} (${request.body?.contentLength() ?: 0}-byte body)")
        // Enum order makes the >= comparison true for both HEADERS and BODY.
        if (level >= Level.HEADERS) {
            request.headers.forEach { logger.log("${it.first}: ${it.second}") }
        }
        val start = System.nanoTime()
        val response = chain.proceed(request)
        logger.log("<-- ${response.code} ${response.request.url} (${(System.nanoTime() - start) / 1000000}ms)")
        if (level >= Level.HEADERS) {
            response.headers.forEach { logger.log("${it.first}: ${it.second}") }
        }
        if (level == Level.BODY) {
            // peekBody copies at most 64 KiB without consuming the body, so the caller can still
            // read the full response.
            logger.log(response.peekBody(64 * 1024L).string())
        }
        return response
    }
}
