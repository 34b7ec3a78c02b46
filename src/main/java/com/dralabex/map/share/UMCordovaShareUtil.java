/*
 * Bridges a Cordova call to the native share menu. It reads a title, text, image, link and a list
 * of platform names from the call arguments, turns the names into ShareBottomMenu codes, and then,
 * on the Activity's UI thread, builds a ShareUtils with those codes, sets the content and shows
 * the dialog.
 */
package com.dralabex.map.share;

import android.app.Activity;
import com.dralabex.map.share.ui.ShareBottomMenu;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONArray;
import org.json.JSONException;

public class UMCordovaShareUtil {
    private JSONArray sharePlatform;
    private List<SharePluginInfo> sharePluginInfos;
    private CallbackContext callbackContext;
    private String data;
    private String title;
    private String shareContent;
    private String photo;
    private String shareUrl;
    private int count;
    private Activity mContext;
    private CordovaArgs args;

    /**
     * Argument positions are fixed: 0 title, 1 text, 2 image, 3 link, 4 array of platform names. A
     * wrong type at any position throws JSONException before anything is shown.
     */
    public void share(Activity context, String action, final CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        this.mContext = context;
        this.title = args.getString(0);
        this.shareContent = args.getString(1);
        this.photo = args.getString(2);
        this.shareUrl = args.getString(3);
        this.sharePlatform = args.getJSONArray(4);
        this.count = sharePlatform.length();
        sharePluginInfos = new ArrayList<SharePluginInfo>(this.count);
        // Sized to the name count and zero-filled, so unrecognized names stay 0.
        int sharePlatformInt[] = new int[count];
        // Only the names "wxsession" through "copy" map to codes 1001–1006. Any other name leaves
        // its slot at 0, which ShareUtils leaves out of the menu.
        for (int i = 0; i < this.count; i++) {
            String asset = this.sharePlatform.getString(i);

            if (asset.equals("wxsession")) {
                sharePlatformInt[i] = ShareBottomMenu.WECHAT;
            } else if (asset.equals("wxtimeline")) {
                sharePlatformInt[i] = ShareBottomMenu.WECHAT_CIRCLE;
            } else if (asset.equals("sina")) {
                sharePlatformInt[i] = ShareBottomMenu.SINA;
            } else if (asset.equals("qq")) {
                sharePlatformInt[i] = ShareBottomMenu.QQ;
            } else if (asset.equals("qqzone")) {
                sharePlatformInt[i] = ShareBottomMenu.QZONE;
            } else if (asset.equals("copy")) {  //复制链接
                sharePlatformInt[i] = ShareBottomMenu.COPYLINK;
            }
        }
        // Dialog creation is posted to the UI thread, so share returns before the menu appears.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareUtils shareUtils = new ShareUtils(mContext, sharePlatformInt);
                shareUtils.setAllShareMessage(title, shareContent, photo, shareUrl);
                // The empty poiName is left out of the analytics payload, while the route text is
                // always sent.
                shareUtils.showShareDialog("","分享到自驾圈");
            }
        });
    }
}
