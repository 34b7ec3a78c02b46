/*
 * Answers web requests for zzc-cordova.js with the cordova.js bundled in the app's assets, wrapped
 * as a WebResourceResponse. canInjectToCordovaJs chooses requests by URL pattern, and
 * injectToCordovaJs then builds the response from the asset stream. A deprecated path joins
 * cordova.js in front of an SDK script, but canInjectToJsSdk always returns false, so nothing
 * selects that path.
 */
package com.dralabex.map.webview.utils;

import android.content.Context;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

public class CordovaUtils {

    private static final String TAG = "CordovaUtils";

    private static final String CORDOVA_JS_URL = "/static/bundles/zzcjssdk/zzc-cordova.js";

    /**
     * 预处理cordova.js get patch文件 stream
     *
     * @return
     */
    public static InputStream getCordovaJsInputStream(Context context) throws IOException {
        // AssetManager.open throws IOException when the asset is missing, so that failure reaches
        // callers as an exception and not as null.
        return context.getAssets().open(getCordovaJsAssetsPath());
    }

    /**
     * 通过jsSdk 注入 cordova.js：将 cordova.js 拼接在 jsSdk 之前
     *
     * @param context
     * @param in      jsSdk
     * @return
     */
    @Deprecated
    public static WebResourceResponse injectToJsSdk(Context context, InputStream in) throws IOException {
        InputStream cordovaStream = getCordovaJsInputStream(context);
        if (cordovaStream == null || in == null) {
            return null;
        }
        // SequenceInputStream reads cordovaStream to its end before reading in, so the cordova.js
        // code comes before the SDK code in one response body.
        SequenceInputStream sequence = new SequenceInputStream(cordovaStream, in);
        return new WebResourceResponse("application/x-javascript", "UTF-8", sequence);
    }

    /**
     * 直接注入 cordova.js
     *
     * @param context
     * @return
     */
    public static WebResourceResponse injectToCordovaJs(Context context) throws IOException {
        InputStream is = getCordovaJsInputStream(context);
        if (is != null) {
            return new WebResourceResponse("application/x-javascript", "UTF-8", is);
        }
        return null;
    }

    private static boolean isZZCJsSdk(String url) {
        // Matches a URL with zzc- followed later by digits and optional dot-digit groups just
        // before .js, e.g. .../zzc-sdk-1.2.3.js?v=1; .../zzc-cordova.js fails because no digit
        // precedes .js.
        return url.matches(".*zzc-.*\\d+(\\.\\d+)*\\.js.*");
    }

    private static boolean isZZCzCordovaJs(String url) {
        // String.matches must match the whole string, so the leading and trailing .* let path
        // prefixes and query strings pass.
        return url.matches(".*zzc-cordova\\.js.*");
    }

    /**
     * 是否可注入 cordova.js 对应是zzc-cordova.js
     *
     * @param context
     */
    public static boolean canInjectToCordovaJs(Context context, String url) {
        // True for any URL containing zzc-cordova.js, such as the CORDOVA_JS_URL path with a query
        // string appended.
        return isZZCzCordovaJs(url);
    }

    @Deprecated
    public static boolean canInjectToJsSdk(Context context, String url) {
        return false;
    }

    /**
     * 获取 assets 中 cordova.js 的路径
     *
     * @return
     */
    public static String getCordovaJsAssetsPath() {
        // Relative to the assets root, the form AssetManager.open expects.
        return "www/cordova.js";
    }
}
