/*
 * Starts a third-party login for the "appSocialSnsLogin" action and relays the outcome to the web
 * page. execute stores the activity and callback in fields, then on the UI thread asks UMShareAPI
 * for the user's platform info, WEIXIN for "wechat" or FACEBOOK for "facebook". The shared
 * listener reads those same fields later: it turns the returned map into a JSON reply on
 * completion and sends an empty object on error or cancel, so each outcome answers the callback
 * stored by the latest execute.
 */
package com.dralabex.map.webview.plugin;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.system.ToastUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.DeviceConfig;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialSnsLoginPlugin extends BaseCordovaPlugin {

    private static final String TAG = "UMengLoginPlugin";

    /**
     * Set on every execute call, before the action is checked, and read by the listener when the
     * login finishes.
     */
    private CallbackContext callbackContext;
    private Activity context;

    /**
     * Platform names the page may pass as the first argument; any other name starts no login, yet
     * execute still returns true.
     */
    private interface LoginType {
        String TYPE_WECHAT = "wechat";
        String TYPE_FACEBOOK = "facebook";
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        context = cordova.getActivity();
        this.callbackContext = callbackContext;
        if (action.equals("appSocialSnsLogin") && !args.isNull(0)) {
            final String platform = args.getString(0);
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UMShareAPI umShareAPI = UMShareAPI.get(context);
                    if (TextUtils.equals(platform, LoginType.TYPE_WECHAT)) {
                        umShareAPI.getPlatformInfo(context, SHARE_MEDIA.WEIXIN, umAuthListener);
                    } else if (TextUtils.equals(platform, LoginType.TYPE_FACEBOOK)) {
                        umShareAPI.getPlatformInfo(context, SHARE_MEDIA.FACEBOOK, umAuthListener);
                    }
                }
            });
            return true;
        }
        return super.execute(action, args, callbackContext);
    }


    /**
     * 第三方授权监听
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        // Builds the reply from the platform map; a platform other than WEIXIN or FACEBOOK leaves
        // obj null, and it is passed on as is.
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            JSONObject obj = null;
            switch (share_media) {
                case WEIXIN:
                    obj = handleWechatLogin(map);
                    break;
                case FACEBOOK:
                    obj = handleFacebookLogin(map);
                    break;
                default:
                    break;
            }
            callbackSuccess(obj);
        }

        // A toast is shown only when the WEIXIN app is not installed; the page still gets an OK
        // reply carrying an empty object.
        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            switch (share_media) {
                case WEIXIN:
                case WEIXIN_CIRCLE:
                    // 未安装微信授权失败做提示下
                    if (!isInstallWeChat()) {
                        ToastUtil.show(context, "未安装微信，授权失败", Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }
            callbackSuccess(new JSONObject());
        }

        // The check is the reverse of onError: the cancel toast appears only when the app is
        // installed. The page again gets an empty object.
        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            switch (share_media) {
                case WEIXIN:
                case WEIXIN_CIRCLE:
                    if (isInstallWeChat()) {
                        ToastUtil.show(context, "授权取消", Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }
            callbackSuccess(new JSONObject());
        }

        // Renames the platform map entries into the shape the page reads, with state 0 and message
        // "success". A key missing from the map yields null, and JSONObject.put with a null value
        // leaves that name out.
        private JSONObject handleWechatLogin(Map<String, String> platformInfo) {
            JSONObject result = new JSONObject();
            JSONObject dataObj = new JSONObject();
            try {
                dataObj.put("access_token", platformInfo.get("accessToken"));
                dataObj.put("expires_in", platformInfo.get("expiration"));
                dataObj.put("openid", platformInfo.get("openid"));
                dataObj.put("refresh_token", platformInfo.get("refreshToken"));
                // expires_in and refresh_token_expires both come from the single expiration entry,
                // and unionid is taken from uid.
                dataObj.put("refresh_token_expires", platformInfo.get("expiration"));
                dataObj.put("scope", "");
                dataObj.put("unionid", platformInfo.get("uid"));
                dataObj.put("userName", platformInfo.get("name"));

                result.put("data", dataObj);
                result.put("state", 0);
                result.put("message", "success");
                result.put("iconURL", platformInfo.get("iconurl"));
                // The same icon URL is written under both iconURL and base64Url.
                result.put("base64Url", platformInfo.get("iconurl"));
            } catch (JSONException e) {
                LogUtils.e(TAG, "JSONException:", e);
            }
            return result;
        }

        // The whole map goes under data as a Gson tree, with its keys unchanged.
        private JSONObject handleFacebookLogin(Map<String, String> platformInfo) {
            JSONObject result = new JSONObject();
            try {
                result.put("data", new Gson().toJsonTree(platformInfo));
                result.put("state", 0);
                result.put("message", "success");
            } catch (JSONException e) {
                LogUtils.e(TAG, "JSONException:", e);
            }
            return result;
        }
    };


    /**
     * Every listener outcome ends here, so the page always receives an OK status and tells success
     * from failure only by the object's content.
     */
    private void callbackSuccess(JSONObject obj) {
        PluginResult result = new PluginResult(PluginResult.Status.OK, obj);
        callbackContext.sendPluginResult(result);
        callbackContext.success();
    }

    /**
     * 是否安装微信
     */
    private boolean isInstallWeChat() {
        // Checks by package name through the Umeng device helper, using the stored activity as
        // context.
        return DeviceConfig.isAppInstalled("com.tencent.mm", context);
    }
}
