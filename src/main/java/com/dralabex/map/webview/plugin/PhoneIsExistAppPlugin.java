/*
 * Tells the page whether a named app is installed. The name is compared case-insensitively against
 * wechat, zentafen, dralabex and facebook. The answer always goes to the success callback as the
 * JSON string {"state":0,"message":"success","data":bool}. An unknown name reports false, and
 * dralabex always reports true.
 */
package com.dralabex.map.webview.plugin;

import android.app.Activity;

import com.dralabex.map.share.ShareUtils;
import com.dralabex.map.webview.plugin.callback.CallbackResultHelper;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.utils.PackageUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneIsExistAppPlugin extends BaseCordovaPlugin {
    public static final String TAG = "PhoneIsExistAppPlugin";
    /**
     * Replaced on every call; callbackSuccess reports through it.
     */
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        // Any other action is handed to the base class.
        if ("phoneIsExistApp".equalsIgnoreCase(action)) {
            String appname = args.getString(0);
            boolean isAppExist = false;
            if ("wechat".equalsIgnoreCase(appname)) {
                // 检查是否安装微信
                IWXAPI api = WXAPIFactory.createWXAPI(cordova.getActivity(), null);
                // A new API object is created on each call without an app id; it is only used to
                // check whether WeChat is installed.
                boolean isWXAppInstalled = api.isWXAppInstalled();
                isAppExist = isWXAppInstalled;
            } else if ("zentafen".equalsIgnoreCase(appname)) {
                // 检查是否安装租租车
                Activity activity = cordova.getActivity();
                // A null activity reports false for zentafen.
                if(activity != null){
                    boolean isInstallZentaFen = PackageUtil.isInstallZentaFen(activity);
                    isAppExist = isInstallZentaFen;
                }
            } else if ("dralabex".equalsIgnoreCase(appname)) {
                // 检查是否安装探途
                isAppExist = true;
            } else if ("facebook".equalsIgnoreCase(appname)) {
                // Uses the activity directly, without the null check done for zentafen.
                isAppExist = ShareUtils.isInstallFacebook(cordova.getActivity());
            }
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("state", 0);
                jSONObject.put("message", "success");
                jSONObject.put("data", isAppExist);
            } catch (JSONException e) {
                // On a JSON error the callback is still sent with whatever fields were already
                // added.
                LogUtils.e(TAG, "JSONException:",e);
            }
            // The result is sent as a string, so the page must parse it as JSON.
            callbackContext.success(jSONObject.toString());
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

    private void callbackSuccess(boolean appExist) {
        CallbackResultHelper.success(callbackContext, Boolean.valueOf(appExist));
    }
}
