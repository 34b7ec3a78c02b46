/*
 * Holds the login module's fixed keys, request codes and server hosts, and builds request URLs
 * that switch between development and production hosts. Two separate switches choose the host: the
 * static IS_TEST_ENV flag behind isDebug, and the stored "is_debug" preference, which getPrefix,
 * getRootUrl, the build*Url methods and appendToMapApi read on every call. setApplication also
 * derives the two storage directory paths.
 */
package com.dralabex.account.login.utils;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import com.dralabex.module.common.file.SDCardUtils;
import com.dralabex.module.common.file.StrUtil;
import com.dralabex.module.common.other.CommonConstants;
import com.dralabex.module.common.sharepreference.AppSp;
import com.dralabex.module.common.utils.LanguageChecker;

import java.io.File;

public final class Constants {
    private Constants() {
    }

    private static Application application;

    public static Application getApplication() {
        return application;
    }

    /**
     * Must be called before ROOT_STORAGE_DIR or Dralabex_STORAGE_DIR is read, because both stay null
     * until then.
     */
    public static void setApplication(Application application) {
        Constants.application = application;
        ROOT_STORAGE_DIR = SDCardUtils.getDralabexSDCardDir(application);
        // This is derived from ROOT_STORAGE_DIR, so it must be assigned after that field.
        Dralabex_STORAGE_DIR = StrUtil.absPath(ROOT_STORAGE_DIR, CommonConstants.CHILD_DRALABEX_DIR);
    }

    public static final String DEV_MAIN_SERVER_URL =  "https://m-dev.rentco.example";
    public static final String RELEASE_MAIN_SERVER_URL = "https://m.rentco.example";
    // 全局域名
    public static final String MAIN_SERVER_URL = isDebug()?DEV_MAIN_SERVER_URL:RELEASE_MAIN_SERVER_URL;

    /**
     * Mutable at runtime; isDebug reads it on each call, so the payment URL methods follow its
     * current value.
     */
    public static boolean IS_TEST_ENV = false;
    public static final String ROOT_URL_DEBUG = "https://m-dev.rentco.example";
    public static final String ROOT_URL_RELEASE = "https://m.rentco.example";
    public static final String ROOT_URL_DRALABEX_DEBUG = "https://t-dev.mapco.example";
    public static final String ROOT_URL_DRALABEX_RELEASE = "https://t.mapco.example";
    public static final String ROOT_HTTP_URL_RELEASE = "http://m.rentco.example";
    public static final String ROOT_HTTP_URL_DEBUG = "http://m-dev.rentco.example";


    public static final String LOGIN_PATH = "/account/login.php?appGoBack=1";
    public static String ROOT_STORAGE_DIR;
    public static String Dralabex_STORAGE_DIR;
    public static final int REQUEST_CODE_NEW_PAGE = 1010;

    public static final String PHONE_CODE = "PHONE_CODE";
    public static final String KEY_H5 = "KEY_H5";
    public static final String LOGIN_SOURCE_URL = "LOGIN_SOURCE_URL";
    public static final String PRE_IS_DEBUG = "is_debug";

    /**
     * The host label for getUrl keys 0–2. The preference is read on each call, so toggling it
     * takes effect without a restart.
     */
    public static String getPrefix() {
        if(AppSp.getBoolean(PRE_IS_DEBUG, false)){
            return "m-dev";
        }else{
            return "m";
        }
    }

    public static String getRootUrl(){
        if(AppSp.getBoolean(PRE_IS_DEBUG, false)){
            return ROOT_URL_DEBUG;
        }else{
            return ROOT_URL_RELEASE;
        }
    }
    public static class Url {
        public static final String FAQ = "file:///android_asset/faq.html";
        public static final String COPYRIGHT = "file:///android_asset/copyright.html";

        private Url() {
        }
    }

    /**
     * The payment endpoint URLs follow isDebug, not the stored preference, so they can point at a
     * different environment than buildUrl.
     */
    public static String URL_ALIPAY() {
        if (isDebug()) {
            return "https://pay-dev.rentco.example/go.php";
        } else {
            return "https://pay.rentco.example/go.php";
        }
    }
    public static String URL_WECHAT_PAY() {
        if (isDebug()) {
            return "https://pay-dev.rentco.example/weixinApp_order.php";
        } else {
            return "https://pay.rentco.example/weixinApp_order.php";
        }
    }

    public static String URL_CHECK_ALIPAY_RESULT() {
        if (isDebug()) {
            return "https://pay-dev.rentco.example/alipayMobile_respond.php";
        } else {
            return "https://pay.rentco.example/alipayMobile_respond.php";
        }
    }

    //-----------------------file-------------------------------------
    public static final String DIR_TANTUMAP = File.separator + "DralabexMap";
    public static final String DIR_DRALABEX = File.separator + "DralabexMap";

    //-----------------------导航-------------------------------------
    public static boolean sIsSimulateNavigationOn = false;
    public static boolean sIsNavigationDebugOn = false;

    public static final String KEY_ASK_API = "ask_api";
    public static final String KEY_DOWNLOAD = "advert_download";
    public static final String KEY_IMG_UPLOAD = "img_upload";

    /**
     * 上報下載回調
     */
    public static final String KEY_REPORT_DOWNLOAD_MAP = "report_donwload_map";

    public static String getUrl(String s) {
        String url = "";
        int depot = -1;
        switch (s) {
            case KEY_DOWNLOAD:
                depot = 0;
                break;
            case KEY_ASK_API:
                depot = 1;
                break;
            case KEY_IMG_UPLOAD:
                depot = 2;
                break;
            case KEY_REPORT_DOWNLOAD_MAP:
                depot = 3;
                break;
            default:
                break;
        }
        switch (depot) {
            case 0:
                url = "https://" +getPrefix()+".rentco.example" + "/api/get_mobile_ad.php";
                break;
            case 1:
                url = "https://" +getPrefix()+".rentco.example" + "/group/ask/api/api.php";
                break;
            case 2:
                url = "https://" +getPrefix()+".rentco.example" + "/group/ask/api/answer_img_upload.php";
                break;
            case 3:
                url = getRootUrl() + "/v2/?m=api/dralabex/report/download";
                break;

            default:
                break;
        }


        return url;
    }

    public static String buildUrl(String... uris) {
        if (uris == null || uris.length <= 0) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        sb.append(AppSp.getBoolean(PRE_IS_DEBUG, false) ? ROOT_URL_DEBUG : ROOT_URL_RELEASE);
        for (String uri : uris) {
            sb.append(uri);
        }
        return sb.toString();
    }

    /**
     * Same joining rules as buildUrl, against the map-host roots.
     */
    public static String buildDralabexUrl(String... uris) {
        if (uris == null || uris.length <= 0) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        sb.append(AppSp.getBoolean(PRE_IS_DEBUG, false) ? ROOT_URL_DRALABEX_DEBUG : ROOT_URL_DRALABEX_RELEASE);
        for (String uri : uris) {
            sb.append(uri);
        }
        return sb.toString();
    }


    public static String buildHttpUrl(String... uris) {
        if (uris == null || uris.length <= 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        // The HTTP root follows the stored debug setting.
        sb.append(AppSp.getBoolean(PRE_IS_DEBUG, false) ? ROOT_HTTP_URL_DEBUG : ROOT_HTTP_URL_RELEASE);
        for (String uri : uris) {
            sb.append(uri);
        }
        return sb.toString();
    }


    /**
     * Reads IS_TEST_ENV, not the stored PRE_IS_DEBUG preference, so the two switches can disagree.
     */
    public static boolean isDebug() {
        return IS_TEST_ENV;
    }

    /**
     * 获取url中host的前缀，返回 m-dev 或 m，无法识别时返回 null
     */
    public static String parsePrefix(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }

        // "m-dev" is checked first because it also starts with "m". Any other host starting with
        // "m", such as "map-api.mapco.example", still yields "m".
        if (host.startsWith("m-dev")) {
            return "m-dev";
        } else if (host.startsWith("m")) {
            return "m";
        }
        return null;
    }

    public final static String ACCOUNT = "account";
    public final static String PHONE = "PHONE";

    public static String appendToMapApi(String path){
        if(path.startsWith("/")){
            path = path.substring(1);
        }
        if(AppSp.getBoolean(PRE_IS_DEBUG, false)){
            if(LanguageChecker.isZH()){
                return "https://map-api-dev.mapco.example/" +path;
            }
            return "https://map-api-en-dev.mapco.example/" +path;
        }else{
            if(LanguageChecker.isZH()){
                return "https://map-api.mapco.example/" +path;
            }
            return "https://map-api-en.mapco.example/" +path;
        }
    }

    public static final String SP_EMAIL_RE = "email_re";
}
