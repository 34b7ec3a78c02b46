/*
 * Keeps the signed-in user's id, login type and profile fields in a private SharedPreferences
 * file, and refreshes them from a server. init must run first, because it sets the preferences
 * handle, the context and the test flag that later calls read. A login goes through
 * updateInfo(userId, …), which copies web cookies and stores the id and type. Then, for a
 * non-virtual user, it starts an asynchronous request whose endpoint depends on the locale.
 * Responses are written back into the same preferences from OkHttp's callback thread, and a
 * rejected session in the Chinese-locale path clears everything.
 */
package com.dralabex.account.login.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dralabex.account.login.AccountManageUtils;
import com.dralabex.account.login.event.LogoutSuccessEvent;
import com.dralabex.account.login.event.SyncUserInfoSuccessEvent;
import com.dralabex.account.login.utils.CookieUtil;
import com.dralabex.module.common.locale.LocaleHelper;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.network.UrlConstants;
import com.dralabex.module.common.network.okhttp.HttpUtils;
import com.dralabex.module.common.network.okhttp.OkHttp3Utils;
import com.dralabex.module.common.network.okhttp.response.HttpResponse;
import com.dralabex.module.common.security.CryptAES;
import com.dralabex.module.common.sharepreference.AppSp;
import com.dralabex.module.common.thread.UiThread;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作本地用户信息的管理类
 */

public class UserManager {

    private static final String TAG = "UserManager";

    private static final String KEY_NICK_NAME = "nickname";
    private static final String KEY_ICON_URL = "icon_url";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_SEX = "sex";
    private static final String KEY_USER_ID = "userid";

    private static final String KEY_PARAM = "param";
    public static final String LOGIN_TYPE_VIRTUAL = "virtualAccount";
    private static final String USER = "user";
    private static final String LOGIN_TYPE = "LOGIN_TYPE";
    private static final String USER_ID = "userId";
    /**
     * Null until init runs, so any getter or setter called earlier throws NullPointerException.
     */
    private static SharedPreferences sSharedPreferences;

    private static final String HEAD_URL = "localhost";

    private static final String ROOT_URL_RELEASE = "https://m.rental.example";
    private static final String ROOT_URL_DEBUG = "https://m-dev.rental.example";
    private static int NATIVE_PORT;      // 本地端口号
    private static int NATIVE_PORT_DEBUG;   // 本地端口号
    /**
     * Set only by init and false before it; it selects the debug root URL and the debug cookie
     * port.
     */
    private static boolean IS_TEST_ENV;
    private static final String GET_USER_INFO = "/trace/?m=api/user/info";
    private static final String GET_EN_ACCOUNT_INFO = "account/info/";

    /**
     * Stored by init and used both for the cookie sync and for the cookie header on refresh
     * requests.
     */
    private static Context context;
    static {
        // Assigned once at class load; init does not change these ports.
        NATIVE_PORT_DEBUG = 10087;
        NATIVE_PORT = 10088;
    }

    public static void init(Context mContext, boolean isTestEnv, String baseUrl,
                            int jsonApiPort, String apiPath) {
        IS_TEST_ENV = isTestEnv;
        sSharedPreferences = mContext.getSharedPreferences(USER, Context.MODE_PRIVATE);
        context = mContext;
        // A negative port skips HttpUtils setup, so passing -1 leaves HttpUtils as it was.
        if (jsonApiPort >= 0) HttpUtils.init(baseUrl, jsonApiPort, apiPath, false);
    }

    //  获取用户中心url
    public static String getAccountPageUrl() {
        // Picks the debug or release root from the flag set by init and appends the account page
        // path.
        return (IS_TEST_ENV ? ROOT_URL_DEBUG : ROOT_URL_RELEASE) + "/v2/index.php?m=account";
    }

    //获取用户ID
    public static String getUserID(){
        // Falls back to the AppSp copy only when this file holds no id (missing or empty), so an
        // id stored only there still counts as signed in.
        String userId = sSharedPreferences.getString(USER_ID, "");
        if(TextUtils.isEmpty(userId)){
            userId = AppSp.getString(USER_ID, "");
        }
        return userId;
    }

    //更新登录信息
    public static void updateInfo(String userId, String loginType, String nickName, String iconUrl) {
        // Uses the context saved by init, not a parameter.
        syncCookies(context);
        setUserID(userId);
        setLoginType(loginType);
        // A null nickname or icon keeps the stored value, while an empty string replaces it.
        if(nickName!=null){
            saveNickName(nickName);
        }
        if(iconUrl!=null){
            saveUserIconUrl(iconUrl);
        }
        // This must run after the id and login type are stored, because it returns early unless
        // isLoginZentafen() holds for the new values.
        updateInfo();
    }

    //设置用户ID
    public static void setUserID(String userId) {
        sSharedPreferences.edit().putString(USER_ID, userId).apply();
        // Blanks the AppSp copy so that getUserID's fallback cannot return an older id; after
        // setUserID("") both copies are empty and the user counts as signed out.
        AppSp.putString(USER_ID, "");
    }

    public static String getLoginType() {
        // Defaults to LOGIN_TYPE_VIRTUAL, so a user with an id but no stored type is still treated
        // as a guest.
        return sSharedPreferences.getString(LOGIN_TYPE, LOGIN_TYPE_VIRTUAL);
    }

    public static void setLoginType(String loginType) {
        // Written with apply, so later reads in this process see the value at once while the disk
        // write finishes in the background.
        sSharedPreferences.edit().putString(LOGIN_TYPE, loginType).apply();
    }

    // 判断是否是 App账户登录的用户
    public static boolean isLoginZentafen(){
        // Since isVirtualAccount is already true for an empty id, this amounts to: an id is
        // present and the login type is not LOGIN_TYPE_VIRTUAL.
        return !TextUtils.isEmpty(getUserID()) && !isVirtualAccount();
    }

    public static boolean judgePopLoginWindow(Activity activity){
        return  judgePopLoginWindow(activity, true);
    }

    public static boolean judgePopLoginWindow(Activity activity, boolean closeable){
        // Returns true when the login screen was opened, so the caller can stop its action; false
        // means the user is already logged in.
        if(!isLoginZentafen()) {
            AccountManageUtils.login(activity, closeable, null);
            return true;
        }
        return false;
    }

    //判断用户是否登录
    public static boolean isHasUserID(){
        return !TextUtils.isEmpty(getUserID());
    }

    //判断用户是否为游客
    public static boolean isVirtualAccount(){
        String loginType = getLoginType();
        // A guest is anyone with no stored id, or with a type equal to the virtual constant; for
        // example, id "42" with type LOGIN_TYPE_VIRTUAL is a guest.
        return TextUtils.isEmpty(getUserID()) || TextUtils.equals(loginType, LOGIN_TYPE_VIRTUAL);
    }

    //同步账户系统的cookie
    public static void syncCookies(Context context){
        // createInstance has to come first, because getInstance().sync() below needs an existing
        // instance.
        CookieSyncManager.createInstance(context).startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(".rental.example");
        // Cookies are copied whenever the string is non-empty, including a single cookie without a
        // separator. Pieces after the first keep the leading space left by the split.
        if(!TextUtils.isEmpty(cookies)) {
            cookieManager.setAcceptCookie(true);
            for (String cookie : cookies.split(";")) {
                if (IS_TEST_ENV) {
                    // Each piece is copied to the localhost host, on the port for the current
                    // environment, and to a second domain, so both hosts carry the same cookies.
                    cookieManager.setCookie(HEAD_URL + ":" + NATIVE_PORT_DEBUG, cookie);
                } else {
                    cookieManager.setCookie(HEAD_URL + ":" + NATIVE_PORT, cookie);
                }
                cookieManager.setCookie(".travel.example", cookie);
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    public static void saveNickName(String nickName) {
        sSharedPreferences.edit().putString(KEY_NICK_NAME, nickName).apply();
    }

    public static String getNickName() {
        return sSharedPreferences.getString(KEY_NICK_NAME, "");
    }

    public static void saveMobile(String mobile) {
        sSharedPreferences.edit().putString(KEY_MOBILE, mobile).apply();
    }

    public static String getMobile() {
        return sSharedPreferences.getString(KEY_MOBILE, "");
    }

    public static void saveSex(int sex) {
        sSharedPreferences.edit().putInt(KEY_SEX, sex).apply();
    }

    public static int getSex() {
        return sSharedPreferences.getInt(KEY_SEX, 0);
    }

    public static void saveEmail(String email) {
        sSharedPreferences.edit().putString(KEY_EMAIL, email).apply();
    }

    public static String getEmail() {
        return sSharedPreferences.getString(KEY_EMAIL, "");
    }

    public static void saveUserIconUrl(String iconUrl) {
        sSharedPreferences.edit().putString(KEY_ICON_URL, iconUrl).apply();
    }

    public static String getKeyUserIconUrl() {
        return sSharedPreferences.getString(KEY_ICON_URL, "");
    }

    public static void logout() {
        // Clears every key in this file, including the id, login type and profile fields; the
        // AppSp copy of the id is not touched here.
        sSharedPreferences.edit().clear().apply();
    }

    public static void updateInfo() {
        if (!isLoginZentafen()) return;  // 非 App账户登录用户
        // Both branches only enqueue a request and return at once; results arrive later on
        // OkHttp's callback thread.
        if(LocaleHelper.isZH()){  // 中文环境, 更新信息接口

            updateCnInfo();

        } else {   // 英文环境, 更新信息接口
            updateEnInfo();
        }
    }

    // 中文环境, 更新信息接口
    private static void updateCnInfo(){
        // Sends a GET to the chosen root plus the user-info path; the user is identified only
        // through the cookie header added below.
        String url = (IS_TEST_ENV ? ROOT_URL_DEBUG : ROOT_URL_RELEASE) + GET_USER_INFO;

        Request.Builder builder = new Request.Builder()
                .url(url)
                .method("GET", null)
                .addHeader("User-Agent", UrlConstants.USER_AGENT);

        String cookie = CookieUtil.getCookie(context);
        if (!TextUtils.isEmpty(cookie)) {
            builder.addHeader("cookie", cookie);
        }

        OkHttp3Utils.getClient().newCall(builder.build()).enqueue(new Callback() {
            // Network failures are ignored, so stored values stay unchanged.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                LogUtils.d(TAG, "url response : " + res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // getInt throws JSONException when status or code is missing; the catch below
                    // only logs it.
                    int status = jsonObject.getInt("status");
                    int code = jsonObject.getInt("code");
                    if (status == 400 && code == 20100) { // 需要重新登录
                        // 返回状态不对,需要退出登录
                        UiThread.run(() ->{
                            logout();
                            Account.logout();
                            EventBus.getDefault().post(new LogoutSuccessEvent());
                        });

                    } else {   // 返回数据过程中不需要重新登录
                        // All five fields are read before any save, so a missing field throws
                        // before anything is written and no partial profile is stored. The sync
                        // event is posted from the callback thread.
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String nickname = dataObject.getString("nickname");
                        String iconUrl = dataObject.getString("icon_url");
                        String mobile = dataObject.getString("mobile");
                        String email = dataObject.getString("email");
                        int sex = dataObject.getInt("sex");
                        saveEmail(email);
                        saveMobile(mobile);
                        saveSex(sex);
                        saveNickName(nickname);
                        saveUserIconUrl(iconUrl);
                        EventBus.getDefault().post(new SyncUserInfoSuccessEvent());
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException : " + res);
                    LogUtils.e(TAG, "JSONException : ", e);
                }
            }
        });
    }

    // 英文环境, 更新信息接口
    private static void updateEnInfo() {

        // 获取json对象
        JsonObject jsonObject = new JsonObject();
        // The request body is {"param": encrypted JSON of {"userid": id}}, sent as a POST, so the
        // id travels only inside the encrypted param.
        jsonObject.addProperty(KEY_USER_ID, getUserID());

        // 根据json对象获取加密参数
        String param = CryptAES.endoceAes(jsonObject.toString());

        // 添加加密参数
        JsonObject jo = new JsonObject();
        jo.addProperty(KEY_PARAM, param);

        // 添加请求url
        String url = UrlConstants.appendToMapApi(GET_EN_ACCOUNT_INFO);

        // 添加请求Body
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jo.toString());

        // 添加请求头
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("User-Agent", UrlConstants.USER_AGENT);

        // 添加cookie
        String cookie = CookieUtil.getCookie(context);
        if (!TextUtils.isEmpty(cookie)) {
            builder.addHeader("cookie", cookie);
        }
        // 开始请求结果(用户信息)
        OkHttp3Utils.getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                LogUtils.d(TAG, "onResponse : " + res);
                // Only fields marked with @Expose are read, both on the response envelope and on
                // UserInfo.
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

                HttpResponse mAirportResponse = null;
                try {
                    mAirportResponse = gson.fromJson(res, HttpResponse.class);
                    // If fromJson throws, mAirportResponse stays null and nothing is saved. An
                    // empty body makes fromJson return null, so paraseStatus throws
                    // NullPointerException, which is also caught.
                    mAirportResponse.paraseStatus();
                } catch (Exception e) {
                    LogUtils.e(TAG, "Exception : ", e);
                }
                if(mAirportResponse!=null&&mAirportResponse.isSuccess()){
                    JsonElement json = mAirportResponse.getData();
                    UserInfo userInfo = null;
                    try {
                        userInfo = gson.fromJson(json, UserInfo.class);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "Exception : ", e);
                    }
                    LogUtils.d(TAG, "userInfo : " + (userInfo == null ? "null" : userInfo));

                    // Only the nickname and icon are refreshed here; mobile, email and sex keep
                    // their stored values, and no sync event or logout is posted.
                    if (userInfo != null) {
                        saveNickName(userInfo.getNickname());
                        saveUserIconUrl(userInfo.getIcon());
                    }
                }
            }
        });
    }

    public static Map<String, Object> getUserInfo() {
        // Builds a new map on each call. Its keys differ from the preference keys: for example,
        // the nickname is under "name" and the icon under "iconUrl", and sex is an Integer that
        // defaults to 0.
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put("mobile", getMobile());
        userInfo.put("email", getEmail());
        userInfo.put("sex", getSex());
        userInfo.put("userId", getUserID());
        userInfo.put("iconUrl", getKeyUserIconUrl());
        userInfo.put("name", getNickName());
        userInfo.put("loginType", getLoginType());
        return userInfo;
    }

}
