/*
 * Turns a string argument map into a share. share() checks its input and lets ShareUtils veto the
 * share. It then fills the message for one of three share types and dispatches to the platform
 * flag chosen by getShareFlag(). An unknown share type does nothing. A missing or unknown media
 * type falls back to WeChat.
 */
package com.dralabex.map.share.plugin;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dralabex.map.share.ShareUtils;
import com.dralabex.map.share.ui.ShareBottomMenu;
import com.dralabex.module.common.image.BitmapUtils;

import java.util.Map;

import static com.dralabex.map.share.plugin.SuperMapConstants.*;

public class SuperMapSharePlugin  {

    public static void share(Activity activity, Map<String, String> arguments) {
        // A null activity, a null map or an empty map returns without creating ShareUtils.
        if (activity == null || arguments == null || arguments.isEmpty()) {
            return;
        }

        String shareType = arguments.get(KEY_SHARE_TYPE);
        String shareMediaType = arguments.get(KEY_SHARE_MEDIA_TYPE);
        ShareUtils shareUtils = new ShareUtils(activity);
        // This check runs before the share type is read, so it runs even for maps that would share
        // nothing.
        if(!shareUtils.checkBeforeShare(activity)){
            return;
        }

        if (shareType == null) {
            return;
        }
        switch (shareType) {
            case SHARE_TYPE_IMAGE:
                String image = arguments.get(KEY_IMAGE);
                if (!TextUtils.isEmpty(image) && image.startsWith("file://")) {
                    shareUtils.setAllShareMessage("", "", BitmapUtils.decodeFile(image.substring("file://".length()), new BitmapFactory.Options()));
                } else {
                    shareUtils.setAllShareMessage("", "", image, "");
                }
                // Each case passes a null second argument to switchByShareMedia.
                shareUtils.switchByShareMedia(getShareFlag(shareMediaType), null);
                break;
            case SHARE_TYPE_WEBPAGE:
                shareUtils.setAllShareMessage(arguments.get(KEY_TITLE), arguments.get(KEY_DESCRIPTION), arguments.get(KEY_THUMBNAIL), arguments.get(KEY_SHARE_URL));
                shareUtils.switchByShareMedia(getShareFlag(shareMediaType), null);
                break;
            case SHARE_TYPE_MINIPROGRAM:
                // A mini-program share always passes an empty description.
                shareUtils.setWxMiniProgramShareMessage(arguments.get(KEY_TITLE), "", arguments.get(KEY_MINIPROGRAM_ID), arguments.get(KEY_MINIPROGRAM_PATH), arguments.get(KEY_SHARE_URL), arguments.get(KEY_THUMBNAIL));
                shareUtils.switchByShareMedia(getShareFlag(shareMediaType), null);
                break;
            default:
                break;
        }
    }

    private static int getShareFlag(String shareMediaType) {
        // WECHAT is the default. A null name returns it at once, because a switch on a null String
        // throws NullPointerException.
        int appType = ShareBottomMenu.WECHAT;
        if (shareMediaType == null) {
            return appType;
        }
        // A value that matches no case leaves appType at WECHAT.
        switch (shareMediaType) {
            case SHARE_MEIDA_TYPE_QQ:
                appType = ShareBottomMenu.QQ;
                break;
            case SHARE_MEIDA_TYPE_QQ_ZONE:
                appType = ShareBottomMenu.QZONE;
                break;
            case SHARE_MEIDA_TYPE_WECHAT:
                appType = ShareBottomMenu.WECHAT;
                break;
            case SHARE_MEIDA_TYPE_WECHAT_MOMENT:
                appType = ShareBottomMenu.WECHAT_CIRCLE;
                break;
            case SHARE_MEIDA_TYPE_WEIBO:
                appType = ShareBottomMenu.SINA;
                break;
        }
        return appType;
    }

}
