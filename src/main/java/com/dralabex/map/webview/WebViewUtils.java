/*
 * Static holder for the shared page control helper, plus helpers that tell the web page about
 * login and logout by posting events that carry JavaScript. It also checks whether a URL's host
 * falls within a fixed set of domains. The helper stays null until setHelper is called.
 */
package com.dralabex.map.webview;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dralabex.account.login.account.Account;
import com.dralabex.account.login.utils.CordovaUtil;
import com.dralabex.map.webview.event.ExecuteJSEvent;
import com.dralabex.module.common.utils.PageControlHelper;

import org.greenrobot.eventbus.EventBus;

public class WebViewUtils {
    private static PageControlHelper helper;

    public static PageControlHelper getHelper() {
        return helper;
    }

    public static void setHelper(PageControlHelper helper) {
        WebViewUtils.helper = helper;
    }

    public static void afterLogout() {
        String js = CordovaUtil.callJsFuc("after-logout", "{}", false);
        EventBus.getDefault().post(new ExecuteJSEvent(js));
    }

    public static void afterLogin(Account account) {
        // The account is marked as logged in before it is serialized, so the page receives the
        // logged-in fields.
        account.setLogined(true);
        account.setIsLogin("1");

        // Payload shape: state "0", the account's message, and the whole account as data, handed
        // to the after-login JS function.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("state", "0");
        jsonObject.addProperty("message", account.getMessage());
        Gson gson = new Gson();
        JsonElement data = gson.toJsonTree(account);
        jsonObject.add("data", data);
        String jd = jsonObject.toString();

        EventBus.getDefault().post(new ExecuteJSEvent(CordovaUtil.callJsFuc("after-login", jd, false)));
        // The account's own script is posted as a second event, after the login callback.
        String js = account.getJs();

        EventBus.getDefault().post(new ExecuteJSEvent(js));
    }

    public static boolean isTrustHost(String url) {
        // A null or empty URL counts as trusted, while a URL with no host, such as a relative
        // path, does not.
        if (TextUtils.isEmpty(url)) {
            return true;
        }

        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) {
            return false;
        }

        boolean result = isHostOf(host, "carrental-a.example");
        result = result || isHostOf(host, "carrental-b.example");

        result = result || isHostOf(host, "travelmap-a.example");
        result = result || isHostOf(host, "travelmap-b.example");
        return result;
    }

    // The host must be the domain itself or one of its subdomains
    private static boolean isHostOf(String host, String domain) {
        // The leading dot makes m.carrental-a.example match while xcarrental-a.example does not.
        return host.equals(domain) || host.endsWith("." + domain);
    }
}
