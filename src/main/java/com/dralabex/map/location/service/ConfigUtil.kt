/*
 * Stores the location service settings as one JSON string in private SharedPreferences and reads
 * them back. When nothing is stored, the caller gets a LocationServiceConfig with default values.
 */
package com.dralabex.map.location.service

import android.content.Context
import com.google.gson.Gson

/**
 * Keeps the LocationServiceConfig in SharedPreferences, as JSON.
 */
object ConfigUtil {
    private const val PREFS = "location_service_config"
    private const val KEY = "config"

    fun loadConfig(context: Context): LocationServiceConfig {
        val json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
        return json?.let { Gson().fromJson(it, LocationServiceConfig::class.java) } ?: LocationServiceConfig()
    }

    fun saveConfig(context: Context, config: LocationServiceConfig) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY, Gson().toJson(config)).apply()
    }
}
