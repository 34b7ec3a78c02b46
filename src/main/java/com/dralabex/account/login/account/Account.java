/*
 * Login account data mapped to and from JSON with Gson, plus static helpers around it. login shows
 * the server message, optionally flushes cookies and then syncs the token, while logout clears
 * AccountManager storage and cookies. getFromSP and save2SP store the whole object as JSON under
 * one AppSp key.
 */
package com.dralabex.account.login.account;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dralabex.account.login.LoginServerApi;
import com.dralabex.account.login.utils.CookieUtil;
import com.dralabex.account.login.utils.ToastUtils;
import com.dralabex.module.common.sharepreference.AppSp;

import java.io.Serializable;
import java.util.List;

/**
 * Store account information
 */
public class Account implements Serializable,Cloneable{

    public interface LogoutCallback {
        void onLogout();
    }
    public static final String ACTION_LOGIN = "login";
    private static final String TAG = "Account";
    public static final String ACTION_LOGOUT = "logout";
    private static final long serialVersionUID = -2891815661467256419L;
    private String js;
    @SerializedName("is_login")
    private String isLogin;
    private String message;

    /**
     * Not transient, so Gson also writes this flag as "isLogined" next to the mapped fields.
     */
    private boolean isLogined = false;
    /**
     * On read either key name is accepted; on write Gson uses the first one.
     */
    @SerializedName(value = "userid",alternate = "userId")
    private String userId;
    @SerializedName(value = "app_login_access_token")
    private String token;
    @SerializedName("gourl")
    private String referer;
    @SerializedName(value = "cookiehostlist", alternate = "cookieHostList")
    private List<String> cookieHosts;


    public String getJs() {
        return js;
    }

    public void setJs(String js) {
        this.js = js;
    }

    public String getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(String isLogin) {
        this.isLogin = isLogin;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userid) {
        this.userId = userid;
    }


    public void setLogined(boolean logined) {
        isLogined = logined;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * True if the flag was set, or if userId is present and not "0"; a userId of "0" with the flag
     * unset counts as logged out.
     */
    public boolean isLogined() {
        return isLogined || (!TextUtils.isEmpty(userId) && !TextUtils.equals(userId, "0"));
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public List<String> getCookieHosts() {
        return cookieHosts;
    }

    public void setCookieHosts(List<String> cookieHosts) {
        this.cookieHosts = cookieHosts;
    }

    /**
     * The account must not be null. Steps run in order: show any server message, persist cookies
     * when asked, then call LoginServerApi.syncLoginToken.
     */
    public static void login(Account account, boolean isAddCookie){
        if(!TextUtils.isEmpty(account.getMessage())) {
            ToastUtils.showShort(account.getMessage());
        }

        //保存cookie
        if(isAddCookie) {
            CookieUtil.flushCookies();
        }

        LoginServerApi.getInstance().syncLoginToken();
    }

    /**
     * Quit current account.
     */
    public static void logout() {
        // Needs AccountManager.init to have run first, otherwise getInstance returns null and this
        // throws.
        AccountManager.getInstance().logout();
        CookieUtil.clearCookies();
    }

    @Override
    public Account clone() {
        Account account = null;
        try {
            account = (Account)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return account;
    }
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed.
     */
    public static Account getFromSP(){
        // Must match the key used in save2SP.
        final String SP_KEY_ACCOUNT = "key_account";
        String str = AppSp.getString(SP_KEY_ACCOUNT,null);
        if( TextUtils.isEmpty(str) ){
            return null;
        }
        Account account = null;
        try {
            Gson gson = new Gson();
            account = gson.fromJson(str,Account.class);
        }catch ( Exception ignored ){
            account = null;
        }
        return account;
    }

    public static void save2SP( Account account ){
        final String SP_KEY_ACCOUNT = "key_account";
        // A null account deletes the stored entry instead of writing anything.
        if( account==null ){
            AppSp.remove(SP_KEY_ACCOUNT);
        }else {
            AppSp.putString(SP_KEY_ACCOUNT, new Gson().toJson(account));
        }
    }
}
