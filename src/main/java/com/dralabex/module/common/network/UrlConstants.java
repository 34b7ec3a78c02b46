/*
 * Holds base URLs for debug and release hosts, HTTP timeout values and User-Agent strings, and
 * builds map API URLs. appendToMapApi picks one of four hosts from the is_debug preference and
 * whether the language is Chinese. The User-Agent strings and the feedback URL are computed once
 * when the class first loads. LibCommonCtx must already hold the application by then, and channel,
 * version and locale are read at that moment. Later locale changes do not reach these strings.
 */
package com.dralabex.module.common.network;

import android.os.Build;

import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.locale.LocaleHelper;
import com.dralabex.module.common.other.ChannelUtil;
import com.dralabex.module.common.sharepreference.AppSp;
import com.dralabex.module.common.system.AppInfo;
import com.dralabex.module.common.utils.LanguageChecker;

import java.util.HashMap;

public class UrlConstants {

    /**
     * Strips one leading slash so the path joins the host's trailing slash without doubling it.
     * For example, "/route/plan" in release with Chinese gives DRALABEX_ROOT_URL_RELEASE followed
     * by "route/plan". A null uri throws NullPointerException.
     */
    public static String appendToMapApi(String uri) {

        if (uri.startsWith("/")) {
            uri = uri.substring(1);
        }

        // is_debug defaults to false, so release hosts are used when the preference was never
        // written.
        if (AppSp.getBoolean("is_debug", false)) {
            if (LanguageChecker.isZH()) {
                return DRALABEX_ROOT_URL_DEV + uri;
            } else {
                return "https://map-api-en-dev.travelmap.example/" + uri;
            }
        } else {
            if (LanguageChecker.isZH()) {
                return DRALABEX_ROOT_URL_RELEASE + uri;
            } else {
                return "https://map-api-en.travelmap.example/" + uri;
            }
        }
    }

    private static final String KEY_ZENTAFEN_DEV = "ZENTAFEN_DEBUG";
    private static final String KEY_ZENTAFEN_RELEASE = "ZENTAFEN_RELEASE";
    private static final String KEY_DRALABEX_MAP_DEV = "DRALABEX_MAP_DEBUG";
    private static final String KEY_DRALABEX_MAP_RELEASE = "DRALABEX_MAP_RELEASE";
    private static final String KEY_ONLINE_SEARCH_DEV = "ONLINE_SEARCH_DEV";
    private static final String KEY_ONLINE_SEARCH_RELEASE = "ONLINE_SEARCH_RELEASE";
    public static final String ZENTAFEN_ZJQ_URL_DEV = "https://zjq.carhire-net.example";
    public static final String ZENTAFEN_ZJQ_URL_RELEASE = "https://zjq.carhire.example";

    public static final String ROOT_URL_RELEASE = "https://m.carhire.example";
    public static final String ROOT_URL_DEBUG = "https://m-dev.carhire.example";

    public static final String DRALABEX_ROOT_URL_RELEASE = "https://map-api.travelmap.example/";
    public static final String DRALABEX_ROOT_URL_DEV = "https://map-api-dev.travelmap.example/";

    public static final String SAND_TABLE_API_DRALABEX_RELEASE = "https://sand-table-api.travelmap.example";
    public static final String SAND_TABLE_API_DRALABEX_DEV = "https://sand-table-api-dev.travelmap.example";

    public static final String ONLINE_SEARCH_BASE_URL_RELEASE = "https://online-search.travelmap.example/";
    public static final String ONLINE_SEARCH_BASE_URL_DEV = "https://online-search-dev.travelmap.example/";

    /**
     * Maps the private KEY_* names to base URLs, filled by the anonymous subclass's initializer.
     * It is a public mutable HashMap, so any caller can change or add entries at runtime.
     */
    public static final HashMap<String, String> BASE_URL_Map = new HashMap<String, String>() {
        {
            put(KEY_ZENTAFEN_DEV, ROOT_URL_DEBUG);
            put(KEY_ZENTAFEN_RELEASE, ROOT_URL_RELEASE);
            put(KEY_DRALABEX_MAP_DEV, DRALABEX_ROOT_URL_DEV);
            put(KEY_DRALABEX_MAP_RELEASE, DRALABEX_ROOT_URL_RELEASE);
            put(KEY_ONLINE_SEARCH_DEV, ONLINE_SEARCH_BASE_URL_DEV);
            put(KEY_ONLINE_SEARCH_RELEASE, ONLINE_SEARCH_BASE_URL_RELEASE);
        }
    };

    /**
     * Plain numbers with no unit attached; each normal value is half of its long counterpart, 5
     * against 10.
     */
    public final static int HTTP_CONNECT_TIME_OUT_NORMAL = 5;
    public final static int HTTP_READ_TIME_OUT_NORMAL = 5;
    public final static int HTTP_WRITE_TIME_OUT_NORMAL = 5;
    public final static int HTTP_CONNECT_TIME_OUT_LONG = 10;
    public final static int HTTP_READ_TIME_OUT_LONG = 10;
    public final static int HTTP_WRITE_TIME_OUT_LONG = 10;

    public static final String REAL_TRAFFIC_COUNTRY_QUERY = "https://real-traffic.travelmap.example/";

    /**
     * 反馈：上传用户最近日志到服务器
     */
    public static final String URL_FEEDBACK_UPLOAD_LOG = NetworkUtil.buildUrl("/app_apis/feedback/feedback_upload.php");

    /**
     * Built once at class load from package name and channel, version name, Android release, brand
     * and model, the language tag twice, and the encoded id after MUID/. Its shape is
     * ZZCAndroid/package.channel/version(Android; Androidrelease;brand/model;lang) LNG/lang
     * MUID/id. It is not final, so it can be reassigned.
     */
    public static String USER_AGENT = "ZZCAndroid/" + LibCommonCtx.getInstanceApp().getPackageName() + "." + ChannelUtil.getChannel() + "/" + AppInfo.getCurrentVersionName() +
            "(Android; Android" + Build.VERSION.RELEASE + ";" +
            Build.BRAND + "/" +
            Build.MODEL + ";" +
            LocaleHelper.getLanguageTag() + ") LNG/" + LocaleHelper.getLanguageTag() +
            " MUID/" + AppInfo.AES_ENDOCE_ID;

    /**
     * Same content as USER_AGENT with "Android" plus the release and a slash put in front.
     */
    public static String USER_AGENT_CUSTOM_SERVICE = "Android " + Build.VERSION.RELEASE + "/" + "ZZCAndroid/" + LibCommonCtx.getInstanceApp().getPackageName() + "." + ChannelUtil.getChannel() + "/" + AppInfo.getCurrentVersionName() +
            "(Android; Android" + Build.VERSION.RELEASE + ";" +
            Build.BRAND + "/" +
            Build.MODEL + ";" +
            LocaleHelper.getLanguageTag() + ") LNG/" + LocaleHelper.getLanguageTag() +
            " MUID/" + AppInfo.AES_ENDOCE_ID;

}
