/*
 * Moves cookies into and out of the platform WebView CookieManager: cookie strings or OkHttp
 * cookie lists are written for a domain and persisted, stored cookies are read back as a string or
 * a name-to-value map, and everything can be cleared. Before Lollipop, cookies are persisted
 * through CookieSyncManager; later releases use CookieManager.flush. synAccountCookies copies the
 * HTTP client's cookies into WebView for the main domain and for each extra host the account
 * lists. Several methods take their context from Constants.getApplication, so
 * Constants.setApplication must run first.
 */
package com.dralabex.account.login.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.collection.ArrayMap;

import com.dralabex.account.login.account.Account;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.network.okhttp.HttpUtils;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * cookie 工具
 */

public class CookieUtil {
    private static final String TAG = "CookieUtil";
    /**
     * The leading dot makes these domain-wide cookie URLs rather than single-host ones.
     */
    public static final String COOKIE_URL = ".mapco.example";
    public static final String COOKIE_ZZC_URL = ".rentco.example";

    /**
     * Reads COOKIE_ZZC_URL, whereas the one-argument synCookies writes under COOKIE_URL.
     */
    public static String getCookie(Context context) {
        CookieSyncManager.createInstance(context).startSync();
        return CookieManager.getInstance().getCookie(CookieUtil.COOKIE_ZZC_URL);
    }

    public static String getCookie(String url) {
        CookieSyncManager.createInstance(Constants.getApplication()).startSync();
        return CookieManager.getInstance().getCookie(url);
    }

    public static void synCookies(String cookie) {
        synCookies(CookieUtil.COOKIE_URL, cookie);
    }

    /**
     * Each ";"-separated piece is set as its own cookie, so "a=1;b=2" makes two setCookie calls.
     * An empty url or cookie string is a no-op.
     */
    public static void synCookies(String url, String cookieStr) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(cookieStr)) {
            return;
        }
        String[] cookies = cookieStr.split(";");
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(Constants.getApplication());
        cookieSyncManager.startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);


        for (String c : cookies) {
            cookieManager.setCookie(url, c);
        }
        // Persists right away so written cookies survive process death.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieSyncManager.sync();
        } else {
            cookieManager.flush();
        }
    }

    /**
     * Failures are swallowed so callers such as clearCookies never see an exception.
     */
    public static void flushCookies() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager syncManager = CookieSyncManager.createInstance(Constants.getApplication());
                syncManager.startSync();
                syncManager.sync();
            } else {
                CookieManager.getInstance().flush();
            }
        } catch (Exception e) {
        }
    }

    public static void clearCookies() {
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        // From Lollipop on, both removals run asynchronously and report through callbacks that
        // only log failures.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cm.removeSessionCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    if(!value){
                        LogUtils.e("removeSessionCookies","失败");
                    }
                }
            });
            cm.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    if(!value){
                        LogUtils.e("清除cookies","失败");
                    }
                }
            });
        } else {
            cm.removeSessionCookie();
            cm.removeAllCookie();
        }
        flushCookies();
    }

    public static void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, accept);
    }

    /**
     * 获取缓存中的cookie
     */
    public static ArrayMap<String, String> getCookies() {
        // Looks up cookies under Constants.MAIN_SERVER_URL, which is fixed at class load.
        return getCookies(CookieUtil.getAppHost());
    }

    public static String getAppHost() {
        return Constants.MAIN_SERVER_URL;
    }

    /**
     * Only name=value is copied, so the OkHttp cookie's domain, path, expiry and secure flags are
     * dropped; WebView stores each one as a session cookie under url.
     */
    public static void synCookies(String url, List<Cookie> cookies) {
        if (TextUtils.isEmpty(url) || cookies == null || cookies.isEmpty()) {
            return;
        }

        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(Utils.getContext());
        cookieSyncManager.startSync();

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        for (int i = 0; i < cookies.size(); i++) {
            Cookie item = cookies.get(i);
            String itemString = item.name() + "=" + item.value();
            cookieManager.setCookie(url, itemString);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieSyncManager.sync();
        } else {
            cookieManager.flush();
        }
    }


    /**
     * Returns null for no cookies or on error. Spaces are removed everywhere, even inside values,
     * and split limit 2 keeps "=" inside values: "sid=ab=c; uid=7" gives {sid: "ab=c", uid: "7"}.
     * Pairs with an empty name or value are skipped, and a repeated name keeps its last value.
     */
    public static ArrayMap<String, String> getCookies(String url) {
        String cookieString = getCookie(url);
        if (TextUtils.isEmpty(cookieString)) {
            return null;
        }
        try {
            cookieString = cookieString.replaceAll(" ", "");
            String[] cookies = cookieString.split(";");
            ArrayMap<String, String> cookieMap = new ArrayMap<>();
            for (String cookie : cookies) {
                String[] item = cookie.split("=", 2);
                if (item.length == 2) {
                    String name = item[0];
                    String value = item[1];
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                        cookieMap.put(name, value);
                    }
                }
            }
            return cookieMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void synAccountCookies(Account account, HttpUrl url) {
        if (account == null || url == null) {
            return;
        }
        List<Cookie> cookies = HttpUtils.getCookieJar().getCookieStore().get(url);
        String appHost = CookieUtil.getAppHost();
        String domain = appHost.substring(appHost.indexOf('.'));
        CookieUtil.synCookies(domain, cookies);

        List<String> nativeKits = account.getCookieHosts();
        // Extra hosts are handled only when there are cookies to copy.
        if (nativeKits != null && !nativeKits.isEmpty() && cookies != null && !cookies.isEmpty()) {
            for (int i = 0; i < nativeKits.size(); i++) {
                String kitDomain = nativeKits.get(i);
                // Skips a host equal to the main domain, which already received the cookies above.
                if (!TextUtils.equals(kitDomain, domain)) {
                    CookieUtil.synCookies(kitDomain, cookies);
                }
            }
        }
    }
}
