/*
 * Holds one pending Flutter result and answers it with the profile carried by the next
 * LoginSuccessEvent. setInfoCallback stores the result and registers this object with the default
 * EventBus once. The subscriber then turns the event into a map, and onCallback delivers it and
 * clears the slot.
 */
package com.dralabex.supermap.utils

import com.dralabex.account.login.event.LoginSuccessEvent
import io.flutter.plugin.common.MethodChannel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * @ClassName PlatformInfoManager
 */
object PlatformInfoManager {

    /**
     * Only the most recently set result is held; each new setInfoCallback replaces the previous
     * one.
     */
    private var getInfoCallBack : MethodChannel.Result?=null

    fun setInfoCallback(callback : MethodChannel.Result){
        getInfoCallBack = callback
        // The platform's profile arrives with the login that the caller starts next.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe
    fun onLoginSuccess(event: LoginSuccessEvent) {
        val info = event.exInfo
        // A null exInfo or null field becomes an empty string, so all four keys are always
        // present.
        onCallback(mutableMapOf("uId" to (info?.uId ?: ""), "type" to (info?.type ?: ""),
            "userName" to (info?.userName ?: ""), "avatar" to (info?.avatar ?: "")))
    }
    fun onCallback(data : MutableMap<String, String>){
        getInfoCallBack?.success(data)
        // Clearing the slot means later login events reach a null callback and send nothing. The
        // EventBus registration itself stays in place.
        getInfoCallBack = null
    }
}
