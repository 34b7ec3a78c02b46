/*
 * Supplies OkHttp request cookies by taking the stored cookies for the URL and overlaying the
 * name/value pairs that CookieUtil holds for the request host. Saving from responses goes straight
 * to the parent store, and both methods are synchronized on the jar instance.
 */
package com.dralabex.account.login.security;

import androidx.collection.ArrayMap;

import com.dralabex.account.login.utils.CookieUtil;
import com.zhy.http.okhttp.cookie.CookieJarImpl;
import com.zhy.http.okhttp.cookie.store.CookieStore;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 名称：XCookieJarImpl
 * 描述：重写了OkHttpUtil的配置类，请求时合并CookieUtil中对应域名的cookie信息
 */
public class XCookieJarImpl extends CookieJarImpl {

    public XCookieJarImpl(CookieStore cookieStore) {
        super(cookieStore);
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        super.saveFromResponse(url, cookies);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = super.loadForRequest(url);
        // Works on a copy so that replacements and additions do not alter the list returned by the
        // parent.
        ArrayList<Cookie> _cookies = new ArrayList<>(cookies);

        try {
            ArrayMap<String, String> cookieInfos = CookieUtil.getCookies(url.host());
            if (cookieInfos != null && !cookieInfos.isEmpty()) {
                int size = cookieInfos.size();
                for (int i = 0; i < size; i++) {
                    String key = cookieInfos.keyAt(i);
                    String value = cookieInfos.valueAt(i);
                    // Built with the request host as its domain and no explicit path, so the
                    // cookie takes OkHttp's default path "/".
                    Cookie cookie = new Cookie.Builder().name(key).value(value).domain(url.host()).build();
                    // OkHttp's Cookie.equals compares all attributes, including value, domain and
                    // path, so a stored cookie with the same name is looked up by name and replaced.
                    int index = -1;
                    for (int j = 0; j < _cookies.size(); j++) {
                        if (_cookies.get(j).name().equals(key)) {
                            index = j;
                            break;
                        }
                    }
                    // For example, stored sid=a plus CookieUtil's sid=b and lang=en gives sid=b in
                    // sid's old slot, with lang=en appended.
                    if (index >= 0) {
                        _cookies.set(index, cookie);
                    } else {
                        _cookies.add(cookie);
                    }
                }
            }
        } catch (Exception e) {
            // On a failure, the result keeps the stored cookies plus whatever pairs were merged
            // before it.
            e.printStackTrace();
        }

        return _cookies;
    }
}
