/*
 * Base class for Cordova plugins that finds the host web view fragment and records each call's raw
 * arguments. Cordova calls the JSONArray execute, which stores the array in baseArgs. The base
 * class then calls the CordovaArgs overload, which logs the action with the stored array.
 */
package com.dralabex.map.webview.plugin

import com.dralabex.map.webview.WebViewNormalFragment
import com.dralabex.map.webview.interfaces.ZZCCordovaInterfaceImpl
import com.dralabex.module.common.log.LogUtils
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaArgs
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray
import org.json.JSONException

open class BaseCordovaPlugin : CordovaPlugin() {
    /**
     * 获取该插件宿主 Fragment
     */
    fun getWebviewFragment(): WebViewNormalFragment? {
        // Returns null unless cordova is a ZZCCordovaInterfaceImpl whose fragment is a
        // WebViewNormalFragment.
        if (cordova is ZZCCordovaInterfaceImpl) {
            val cordovaInterface = cordova as ZZCCordovaInterfaceImpl
            val fragment = cordovaInterface.getFragment()
            if (fragment is WebViewNormalFragment) {
                return fragment
            }
        }
        return null
    }


    /** The raw arguments of the current call (Cordova's CordovaArgs does not hand them out). */
    var baseArgs: JSONArray? = null

    @Throws(JSONException::class)
    override fun execute(action: String?, args: JSONArray?, callbackContext: CallbackContext?): Boolean {
        // Stored before delegating, so the CordovaArgs overload that the base class reaches next
        // can log the same array; every call overwrites it.
        baseArgs = args
        return super.execute(action, args, callbackContext)
    }

    @Throws(JSONException::class)
    override fun execute(action: String?, args: CordovaArgs?, callbackContext: CallbackContext?): Boolean {
        // Logs whatever the JSONArray overload stored most recently.
        LogUtils.e("BaseCordovaPlugin", "action:$action , args:$baseArgs")
        return super.execute(action, args, callbackContext)
    }
}
