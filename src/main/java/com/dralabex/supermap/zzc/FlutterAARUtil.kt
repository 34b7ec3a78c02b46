/*
 * Sets up the shared services this library needs for its Flutter screens. init applies the
 * test-environment flag, starts network monitoring and hands the common context an app-info object
 * whose version code is the one passed in. It then initialises AppSp, Mapbox with the given token
 * and the POI category config, in that order. initFlutterEventHelper gives one listener helper to
 * the two ZZC home activities and the map fragment.
 */
package com.dralabex.supermap.zzc

import android.app.Application
import com.dralabex.module.common.LibCommonCtx
import com.dralabex.module.common.network.NetworkMonitor
import com.dralabex.module.common.sharepreference.AppSp
import com.dralabex.sdk.PoiCategoryConfig
import com.dralabex.supermap.base.FlutterListenerHelper
import com.dralabex.supermap.framework.MapboxInitializer
import com.dralabex.supermap.utils.FlutterUtil

object FlutterAARUtil {
    fun init(context: Application,mapboxToken : String,versionCode : Int,isTestEnv : Boolean){
        FlutterUtil.setTestEnv(context,isTestEnv)
        NetworkMonitor.getInstance().register(context)
        // The anonymous object answers getVersionCode with the versionCode argument captured from
        // this call.
        LibCommonCtx.initDralabexMapCtx(context,object : LibCommonCtx.DralabexMapSDKAppInfo{
            override fun getVersionCode(): Int {
              return  versionCode
            }

            override fun getMajiaType(): String {
                return "";
            }

        })
        AppSp.init()
        MapboxInitializer.init(context,mapboxToken)
        PoiCategoryConfig.getInstance(context)
    }
    fun initFlutterEventHelper(helper : FlutterListenerHelper){
        // The same helper instance is passed to all three screens, so they share one listener.
        ZZCFlutterPageHomeActivity.setFlutterListenerHelper(helper)
        ZZCFlutterMapHomeActivity.setFlutterListenerHelper(helper)
        ZZCFlutterMapHomeFragment.setFlutterListenerHelper(helper)
    }


    /**
     * A mutable global that defaults to "main". Any caller can reassign it for code that reads it
     * afterwards.
     */
    var mainFunctionName : String = "main"


    // A new empty map is returned on every access
    val extendData : MutableMap<String,Any>
        get() = LinkedHashMap()

}
