/*
 * A LocationService subclass. It rewrites each incoming fix from WGS-84 to GCJ-02 coordinates
 * before the base class handles it. It declares no location providers of its own, and it reports a
 * process name ending in ":trackxLocation". The companion's intiConfig persists a
 * LocationServiceConfig through ConfigUtil. When the caller passes null, it builds a default
 * config that keeps the lastReportDate from the previously saved config.
 */
package com.dralabex.supermap.trackx

import android.content.Context
import android.content.Intent
import com.dralabex.map.location.Location
import com.dralabex.map.location.LocationProvider
import com.dralabex.map.location.service.ConfigUtil
import com.dralabex.map.location.service.LocationService
import com.dralabex.map.location.service.LocationServiceConfig
import com.dralabex.map.log.LogUtil
import com.dralabex.module.common.network.UrlConstants
import com.dralabex.module.common.system.AppInfo
import com.dralabex.supermap.location.CoordConv

/**
 * 定位服务
 */
class TrackxLocationService: LocationService() {

    companion object {



        /**
         * 初始化定位服务配置
         * @param context
         * @param config 定位配置
         */
        fun intiConfig(context: Context, config: LocationServiceConfig?) {
            var config = config
            // The saved config is loaded on every call, but it is read only when a default has to
            // be built.
            val oldConf =
                ConfigUtil.loadConfig(context)
            if (config == null) {
                // The durations work out to 10,000, 10,000, 900,000 (15 min) and 1,800,000 ms (30
                // min). The last two are Long literals. Copying oldConf.lastReportDate means that
                // saving the defaults does not reset that date.
                config = LocationServiceConfig(
                    10 * 1000,
                    10 * 1000,
                    15 * 60 * 1000L,
                    30 * 60 * 1000L,
                    AppInfo.AES_ENDOCE_ID,
                    "4",
                    true,
                    true,
                    null,
                    UrlConstants.USER_AGENT, true,
                    oldConf.lastReportDate
                )
            }
            ConfigUtil.saveConfig(context, config)
        }
    }

    override fun getServiceName(): String? {
        return TrackxLocationService::class.java.getName()
    }




    override fun onLocationUpdate(location: Location?) {

        if (location!=null){
            // The Location object is changed in place before super sees it, so the base class
            // receives GCJ-02 values. A null location skips conversion and is passed on as null.
            val gcj = CoordConv.gps84_To_Gcj02(location.getLatitude(), location.getLongitude())
            location.setLatitude(gcj.lat);
            location.setLongitude(gcj.lng);
        }
        super.onLocationUpdate(location)
        // Logging runs after the base class has handled the already-converted location.
        LogUtil.i("定位更新 $location")
    }
    /**
     * An empty list, never null, is returned on every access.
     */
    override val locationProviders: List<LocationProvider?>?
        get() = emptyList()


    override fun getProcessName(): String? {
        // For example, the package "a.b" yields the process name "a.b:trackxLocation".
        return getPackageName() + ":trackxLocation";
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {


        // The start mode is whatever the base class returns; nothing here changes it.
        return super.onStartCommand(intent, flags, startId)
    }

}
