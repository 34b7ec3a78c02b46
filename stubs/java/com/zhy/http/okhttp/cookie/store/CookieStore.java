/*
 * Stand-in for okhttputils' CookieStore (com.zhy.http.okhttp.cookie.store).
 */
package com.zhy.http.okhttp.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {

    void add(HttpUrl uri, List<Cookie> cookies);

    /** The unexpired cookies that match the url. */
    List<Cookie> get(HttpUrl uri);
}
