/*
 * Wraps the WeChat open SDK to send a WeChat Pay pre-entrust request through its business web
 * view. init must run first. It takes the app id from the argument, or, if that is null or empty,
 * from the weChatId manifest meta-data, and then creates the shared IWXAPI. preEntrust then checks
 * that api exists and sends a request carrying the given id.
 */
package com.dralabex.map.pay.wx

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.HashMap

object WXPayUtils {

    const val TAG = "WXPayUtils"

    var api: IWXAPI? = null


    fun init(context: Context, weChatId:String?) {
        try {
            var appId = weChatId
            if (appId == null || appId.isEmpty()) {
                val manager = context.packageManager
                val appInfo =manager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                val metaData: Bundle = appInfo.metaData
                appId = metaData.getString("weChatId")
            }
            // A missing id is only logged; the API is still created with it.
            if (TextUtils.isEmpty(appId)) {
                Log.e(
                    TAG,
                    "weChatId not config\n like <meta-data android:name=\"weChatId\" android:value=\"\"/>\n"
                )
            }
            api = WXAPIFactory.createWXAPI(context, appId)

        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(
                TAG,
                "weChatId not config\n like <meta-data android:name=\"weChatId\" android:value=\"\"/>\n"
            )
            e.printStackTrace()
        }

    }

    /**
     * Throws a plain Exception while api is null, that is, before init or after init failed to
     * find the package.
     */
    private fun checkApiValid() {
        if (api == null) {
            throw Exception("call WXPayUtils.init before use")
        }
    }

    /**
     * 微信支付代扣
     *
     * @param preEntrustWebId 作为 pre_entrustweb_id 传入 queryInfo
     */
    fun preEntrust(context: Context, preEntrustWebId: String, businessType: Int = 12) {
        checkApiValid()
        val req = WXOpenBusinessWebview.Req()
        req.businessType = businessType
        val queryInfoMap = HashMap<String, String>()
        queryInfoMap["pre_entrustweb_id"] = preEntrustWebId
        req.queryInfo = queryInfoMap
        api?.sendReq(req)
    }
}
