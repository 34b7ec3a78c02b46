/*
 * Builds named OkHttpClient instances and keeps them in one process-wide map. initDefaultClients
 * creates the long, normal and short clients, each with its own timeouts plus a shared header
 * interceptor and logging interceptor. Other code then gets, adds or replaces clients by key. The
 * add helpers only configure a builder they are given, so they can also set up custom clients
 * before addClient stores them.
 */
package com.dralabex.map.network

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object HttpManager {

    const val CLIENT_TYPE_LONG = "client_type_long"
    const val CLIENT_TYPE_NORMAL = "client_type_normal"
    const val CLIENT_TYPE_SHORT = "client_type_short"

    /**
     * A plain mutable map with no locking; adding a key that already exists overwrites its client.
     */
    private val clientMap = mutableMapOf<String, OkHttpClient>()


    fun initDefaultClients(
        timeoutConfigs: List<TimeOutConfig>,
        header: Map<String, String>
    ) {
        // This order pairs with timeoutConfigs by index, so the list needs at least three entries:
        // the first is for long, the second for normal and the third for short. A shorter list
        // throws IndexOutOfBoundsException.
        val types = arrayOf(
            CLIENT_TYPE_LONG,
            CLIENT_TYPE_NORMAL,
            CLIENT_TYPE_SHORT
        )
        types.forEachIndexed { index, type ->
            val builder = OkHttpClient.Builder()
            addTimeoutConfig(
                timeoutConfigs[index],
                builder
            )
            addHeaderInterceptor(header, builder)
            addLogInterceptor(builder)
            clientMap[type] = builder.build()
        }
    }

    fun addTimeoutConfig(
        config: TimeOutConfig,
        build: OkHttpClient.Builder
    )  {
        build.connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
        build.readTimeout(config.readTimeout, TimeUnit.SECONDS)
        build.writeTimeout(config.writeTimeout, TimeUnit.SECONDS)
    }

    fun addLogInterceptor(build: OkHttpClient.Builder) {
        build.addInterceptor(HttpLoggingInterceptor())
    }

    fun addUrlInterceptor(
        isDev: Boolean,
        urls: Map<String, String>,
        build: OkHttpClient.Builder
    ) {
        build.addInterceptor(
            UrlInterceptor(
                urls = urls,
                isDev = isDev
            )
        )
    }

    fun addHeaderInterceptor(
        header: Map<String, String>,
        build: OkHttpClient.Builder
    ) {
        build.addInterceptor(
            HeaderInterceptor(
                defaultHeader = header
            )
        )
    }

    fun getClient(key: String): OkHttpClient? {
        return clientMap[key]
    }

    fun addClient(key: String, client: OkHttpClient) {
        clientMap[key] = client
    }

    fun removeClient(key: String) {
        clientMap.remove(key)
    }


    class TimeOutConfig(
        val connectTimeout: Long, // 单位秒
        val readTimeout: Long,    // 单位秒
        val writeTimeout: Long    // 单位秒
    )
}
