/*
 * Keys and values for the argument map that SuperMapSharePlugin reads. KEY_* names the map
 * entries, SHARE_TYPE_* picks the kind of share, and SHARE_MEIDA_TYPE_* picks the target platform.
 */
package com.dralabex.map.share.plugin;

/**
 * The interface is package-private, so only the plugin package can use these constants.
 */
interface SuperMapConstants {

    String KEY_SHARE_TYPE = "shareType";
    String KEY_SHARE_MEDIA_TYPE = "shareMediaType";
    String KEY_TITLE = "title";
    String KEY_DESCRIPTION = "description";
    String KEY_IMAGE = "image";
    String KEY_THUMBNAIL = "thumbnail";
    String KEY_SHARE_URL = "shareUrl";
    String KEY_MINIPROGRAM_ID = "miniProgramId";
    String KEY_MINIPROGRAM_PATH = "miniProgramPath";

    String SHARE_TYPE_IMAGE = "shareImage";
    String SHARE_TYPE_WEBPAGE = "shareWebPage";
    String SHARE_TYPE_MINIPROGRAM = "shareMiniProgram";

    String SHARE_MEIDA_TYPE_QQ = "QQ";
    String SHARE_MEIDA_TYPE_QQ_ZONE = "QQ_ZONE";
    String SHARE_MEIDA_TYPE_WECHAT = "WECHAT";
    String SHARE_MEIDA_TYPE_WECHAT_MOMENT = "WECHAT_MOMENT";
    String SHARE_MEIDA_TYPE_WEIBO = "WEIBO";
}
