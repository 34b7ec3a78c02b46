package com.dralabex.supermap.utils

import io.flutter.plugin.common.MethodChannel

/**
 * @ClassName PlatformInfoManager
 */
object PlatformInfoManager {

    private var getInfoCallBack : MethodChannel.Result?=null

    fun setInfoCallback(callback : MethodChannel.Result){
        getInfoCallBack = callback
    }
    /**
     * Answers the pending callback once and drops it; later calls without a new callback do
     * nothing.
     */
    fun onCallback(data : MutableMap<String, String>){
        getInfoCallBack?.success(data)
        getInfoCallBack = null
    }
}
