/*
 * Signs a user in with Facebook in two asynchronous stages. login shows a loading dialog and asks
 * the UMeng share API for Facebook platform info, with this object as the auth listener;
 * onComplete then sends the returned uid, token, name and icon to the account register endpoint,
 * with this object as the OkHttp callback. onResponse turns a successful reply carrying a
 * non-empty uid into an Account for the listener, and the failure paths go through loginFail. The
 * name and icon are kept in fields between the two stages, and login must run first because
 * loginFail calls the listener it stores.
 */
package com.dralabex.account.login;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.dralabex.account.R;
import com.dralabex.account.login.account.Account;
import com.dralabex.account.login.event.LoginSuccessExInfo;
import com.dralabex.account.login.utils.Constants;
import com.dralabex.account.login.utils.CookieUtil;
import com.dralabex.account.login.widget.LoadingDialog;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.network.UrlConstants;
import com.dralabex.module.common.network.okhttp.OkHttp3Utils;
import com.dralabex.module.common.network.okhttp.response.HttpResponse;
import com.dralabex.module.common.security.CryptAES;
import com.dralabex.module.common.system.ToastUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Facebook三方登陆
 */

public class FacebookLogin implements UMAuthListener, Callback {

    /**
     * Sent as the account type in the register body and passed on in LoginSuccessExInfo.
     */
    public static final String TYPE_FACEBOOK = "fb";

    private static final String KEY_PARAM = "param";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_TYPE = "type";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_ICON = "icon";
    private static final String KEY_NICK_NAME = "nickname";


    /**
     * Keys read from the platform info map given to onComplete; the key constants above name
     * fields of the register request body, and the token key is used in both.
     */
    private static final String KEY_UID = "uid";
    private static final String KEY_NAME = "name";
    private static final String KEY_ICON_URL = "iconurl";

    private static final String FACEBOOK_REG_PATH = "account/register/";
    private static final String REGISTER_URL = Constants.appendToMapApi(FACEBOOK_REG_PATH);
    private static final String TAG = "FacebookLogin";

    private LoadingDialog mLoadingDialog;

    private Activity mActivity;
    private FbLoginListener listener;
    private String mUserName;
    private String mIcon;


    public FacebookLogin(Activity activity) {
        this.mActivity = activity;
        mLoadingDialog = new LoadingDialog(mActivity);
    }


    public void login(FbLoginListener listener) {
        this.listener = listener;
        showLoading();
        auth();

    }

    private void auth() {
        UMShareAPI.get(mActivity).getPlatformInfo(mActivity, SHARE_MEDIA.FACEBOOK, this);
    }

    /**
     * Builds the plain JSON fields, AES-encrypts their text and posts only the ciphertext wrapped
     * as {"param": ...}; the stored cookie is attached only when one exists, and the reply arrives
     * in onResponse or onFailure.
     */
    private void register(String uid, String token) {
        JsonObject json = new JsonObject();

        json.addProperty(KEY_ACCOUNT, uid);
        json.addProperty(KEY_TYPE, TYPE_FACEBOOK);
        json.addProperty(KEY_TOKEN, token);
        json.addProperty(KEY_ICON, mIcon);
        json.addProperty(KEY_NICK_NAME, mUserName);

        String param = CryptAES.endoceAes(json.toString());

        json = new JsonObject();
        json.addProperty(KEY_PARAM, param);

        MediaType type = MediaType.parse("application/json;charset=UTF-8");
        RequestBody body = RequestBody.create(type, json.toString());
        Request.Builder builder = new Request.Builder()
                .url(REGISTER_URL)
                .addHeader("User-Agent", UrlConstants.USER_AGENT)
                .post(body);
        String cookie = CookieUtil.getCookie(mActivity.getApplicationContext());
        if (!TextUtils.isEmpty(cookie)) {
            builder.addHeader("cookie", cookie);
        }

        OkHttp3Utils.getClient().newCall(builder.build()).enqueue(this);
    }

    /**
     * The dialog is shown directly when already on the main thread and otherwise posted to it,
     * since the callbacks here can arrive on other threads.
     */
    private void showLoading() {

        if (Looper.getMainLooper() == Looper.myLooper()) {
            mLoadingDialog.show();
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingDialog.show();
                }
            });
        }

    }


    private void hideLoading() {

        if (Looper.getMainLooper() == Looper.myLooper()) {
            mLoadingDialog.dismiss();
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        LogUtils.d(TAG, "onStart");
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        if (map != null) {
            String uid = map.get(KEY_UID);
            String token = map.get(KEY_TOKEN);
            mUserName = map.get(KEY_NAME);
            mIcon = map.get(KEY_ICON_URL);
            register(uid, token);
        } else {
            loginFail();
        }

        LogUtils.d(TAG, "onComplete");
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        loginFail();
        LogUtils.e(TAG, "onError", throwable);
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        // Cancelling only hides the loading dialog; the listener gets neither onFail nor
        // onSuccess.
        hideLoading();
        LogUtils.d(TAG, "onCancel");
    }

    /**
     * Runs on the UI thread: shows the failure toast, hides the dialog and calls listener.onFail,
     * so listener must be set by login beforehand.
     */
    private void loginFail() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(mActivity, R.string.account_login_fail, Toast.LENGTH_LONG);
                hideLoading();
                listener.onFail();
            }
        });
    }

    @Override
    public void onFailure(Call call, IOException e) {
        loginFail();
        LogUtils.e(TAG, "onFailure", e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String result = response.body().string();
        LogUtils.d(TAG, "onResponse : " + result);

        // Only fields marked with @Expose are read from the reply.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        HttpResponse httpResponse = null;

        // Parse errors are only logged; success then rests on httpResponse being non-null and
        // reporting success.
        try {
            httpResponse = gson.fromJson(result, HttpResponse.class);
            httpResponse.paraseStatus();
        } catch (Exception e) {
            LogUtils.e(TAG, "JsonElement : ", e);
        }


        if (httpResponse != null && httpResponse.isSuccess()) {
            // The response data is expected to hold the uid as a JSON string; an empty uid counts
            // as a failure.
            String uid = gson.fromJson(httpResponse.getData(), String.class);
            LogUtils.d(TAG, "onResponse uid = " + uid);
            if (TextUtils.isEmpty(uid)) {
                loginFail();
            } else {
                Account account = new Account();
                account.setUserId(uid);
                account.setMessage(mActivity.getString(R.string.account_login_sucess));
                // Unlike onFail, this is called on the thread OkHttp delivers the response on,
                // before the dialog dismissal is posted to the UI thread.
                listener.onSuccess(account, new LoginSuccessExInfo(mUserName, mIcon, uid, TYPE_FACEBOOK));
                hideLoading();
            }
        } else {
            LogUtils.d(TAG, "onResponse fail");
            loginFail();
        }
    }
}
