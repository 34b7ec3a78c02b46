package com.dralabex.map.share;

import android.content.Context;
import android.text.TextUtils;

import com.dralabex.map.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Opens a WeChat mini program through the WeChat SDK. ShareUtils.init sets WECHAT_APP_ID from the
 * manifest.
 */
public class LaunchMiniProgramUtil {

    // APP ID
    public static String WECHAT_APP_ID;

    /**
     * @param context
     * @param userName 拉起的小程序的username
     * @param path     拉起小程序页面的可带参路径，不填默认拉起小程序首页
     * @param type     拉起小程序的类型 0-正式版 1-开发板 2-体验板'
     * @return 返回null 拉起小程序成功，如果有错误请提示，内容表示错误原因
     */
    public static String launchMiniProgram(Context context, String userName, String path, int type) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID);
        if (!wxapi.isWXAppInstalled()) {
           return context.getResources().getString(R.string.wechat_mini_pro_no_install);
        }

        int wxSdkVersion = wxapi.getWXAppSupportAPI();
        // The checks run in this order: installed, support level, then userName. The first failure
        // returns its message and no request is sent.
        if (wxSdkVersion < 620757000) { // 微信版本过低
            return "微信版本过低，不支持唤起小程序，请安装最新版";
        }

        if (TextUtils.isEmpty(userName)) {
            return "userName不能为空";
        }

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        // A null path becomes "", which opens the mini program's home page.
        req.path = path == null ? "" : path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页

        /**
         *
         * 可选打开
         开发版：WXMiniProgramType_Test
         体验版：WXMiniProgramType_Preview
         正式版：WXMiniProgramType_Release
         */
        req.miniprogramType = type;// 可选打开 开发版，体验版和正式版
        wxapi.sendReq(req);

        // null only means sendReq was called; its return value is not checked.
        return null;
    }
}
