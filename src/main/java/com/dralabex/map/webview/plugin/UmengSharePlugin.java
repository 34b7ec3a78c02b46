/*
 * Opens the share dialog for the "share" action and reports the outcome to the web page. execute
 * copies the arguments into fields, turns the platform names into ShareBottomMenu ids through
 * generatePlatform, configures a ShareUtils with the message and the listener, and shows the
 * dialog on the UI thread. The listener's callbacks go through responseShareStatus and
 * callbackSuccess, which reply on Cordova's thread pool using the callback stored by the latest
 * execute.
 */
package com.dralabex.map.webview.plugin;

import android.app.Activity;
import com.dralabex.map.share.ui.ShareBottomMenu;
import android.text.TextUtils;

import com.dralabex.map.share.ShareUtils;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.thread.UiThread;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UmengSharePlugin extends BaseCordovaPlugin {

    private static final String TAG = "UmengSharePlugin";

    private String title;
    private String shareContent;
    private String photo;
    /**
     * Argument 3; together with a non-empty mPhotoUrl it turns the dialog into a preview of that
     * image.
     */
    private boolean mIsShowPreview;
    private String mPhotoUrl;
    private JSONArray sharePlatform; //分享的社交平台数组
    private String shareUrl;

    private CallbackContext callbackContext;
    private Activity context;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        context = cordova.getActivity();
        this.callbackContext = callbackContext;
        if (action.equals("share")) {
            this.title = args.getString(0);
            this.shareContent = args.getString(1);
            this.photo = args.getString(2);
            // Optional fields are reset on each call, so a value passed to an earlier share does
            // not carry over when that argument is null now.
            this.mIsShowPreview = false;
            this.mPhotoUrl = null;
            this.shareUrl = null;
            if (!args.isNull(3)) {
                this.mIsShowPreview = args.getBoolean(3);
            }
            if (!args.isNull(4)) {
                this.mPhotoUrl = args.getString(4);
            }
            if (!args.isNull(5)) {
                args.getString(5);
            }
            if (!args.isNull(6)) {
                this.shareUrl = args.getString(6);
            }
            // A null eighth argument selects the six default platforms; a given array is used as
            // is, and generatePlatform also falls back to those six when it is empty.
            if (args.isNull(7)){
                //默认分享按钮
                this.sharePlatform = new JSONArray("[\"wxsession\",\"wxtimeline\",\"sina\",\"qq\",\"qqzone\",\"copy\"]");
            }else {
                this.sharePlatform = args.getJSONArray(7);
            }

            int[] platform = generatePlatform(sharePlatform);

            ShareUtils shareUtils = new ShareUtils(cordova.getActivity(),
                    platform);
            // Preview mode needs both the flag and a photo URL; then the title and link are
            // blanked and the preview image replaces photo. With the flag true but mPhotoUrl
            // empty, the normal message is shared.
            if (!mIsShowPreview || TextUtils.isEmpty(mPhotoUrl)) {
                shareUtils.setAllShareMessage(title, shareContent, photo, shareUrl);
            } else {
                shareUtils.setAllShareMessage("",shareContent, mPhotoUrl,"");
            }
            shareUtils.setPreView(mIsShowPreview);
            shareUtils.setPreViewUrl(mPhotoUrl);
            shareUtils.setOnShareListener(umShareListener);
            UiThread.run(()
                    -> shareUtils.showShareDialog("", ""));

            return true;
        }
        return super.execute(action, args, callbackContext);
    }

    /**
     * 回传分享状态
     */
    private void responseShareStatus(int status) {
        // state is 0 in both branches, so the page tells success from failure only by the message;
        // 200 comes only from onResult.
        JSONObject obj = new JSONObject();
        try {
            obj.put("state", 0);

            if (status == 200) {
                obj.put("message", "分享成功");
                obj.put("data", "");
            } else {
                obj.put("message", "share failed");
                obj.put("data", "");
            }

            callbackSuccess(obj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void callbackSuccess(final JSONObject jsonObject) {
        // The reply is sent from Cordova's thread pool rather than from the thread that invoked
        // the listener.
        this.cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                PluginResult result = new PluginResult(PluginResult.Status.OK, jsonObject.toString());
                callbackContext.sendPluginResult(result);
                callbackContext.success();
            }
        });
    }

    /**
     * Each outcome answers the page once: onResult with 200, onError and onCancel with -1; onStart
     * only logs.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        /**
         * @desc 分享开始的回调
         * @param share_media 平台类型 
         */
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            LogUtils.w(TAG, "start");
        }

        /**
         * @desc 分享成功的回调
         * @param share_media 平台类型 
         */
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            LogUtils.w(TAG, "onResult");
            responseShareStatus(200);
        }

        /**
         * @desc 分享失败的回调
         * @param share_media 平台类型 
         * @param throwable 错误原因 
         */
        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            LogUtils.w(TAG, "onError");
            responseShareStatus(-1);
        }

        /**
         * @desc 分享取消的回调
         * @param share_media 平台类型 
         */
        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            LogUtils.w(TAG, "onCancel");
            responseShareStatus(-1);

        }
    };

    /**
     * 根据参数生成shareTo 参数
     */
    private int[] generatePlatform(JSONArray jsonArray) {
        int[] array;
        // Maps each name to a ShareBottomMenu id by position, e.g. ["qq","copy"] gives [QQ,
        // COPYLINK]. A name not in the list leaves 0 in its slot, as does an item whose read
        // throws JSONException.
        if (jsonArray != null && jsonArray.length() > 0) {
            array = new int[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    String item = jsonArray.getString(i);
                    if (item.equals("wxsession")) {
                        array[i] = ShareBottomMenu.WECHAT;
                    } else if (item.equals("wxtimeline")) {
                        array[i] = ShareBottomMenu.WECHAT_CIRCLE;
                    } else if (item.equals("sina")) {
                        array[i] = ShareBottomMenu.SINA;
                    } else if (item.equals("qq")) {
                        array[i] = ShareBottomMenu.QQ;
                    } else if (item.equals("qqzone")) {
                        array[i] = ShareBottomMenu.QZONE;
                    } else if (item.equals("copy")) {
                        array[i] = ShareBottomMenu.COPYLINK;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 默认是 微信 ，朋友圈 新浪微博 QQ ，QQ空间 ,拷贝链接
            array = new int[]{ShareBottomMenu.WECHAT, ShareBottomMenu.WECHAT_CIRCLE,
                    ShareBottomMenu.SINA, ShareBottomMenu.QQ,
                    ShareBottomMenu.QZONE, ShareBottomMenu.COPYLINK};
        }

        return array;
    }
}
