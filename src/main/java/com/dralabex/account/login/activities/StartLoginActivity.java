/*
 * Entry screen offering phone, WeChat or Facebook login, with the visible options chosen by
 * whether the app language is Chinese. Phone login forwards the launch extras, plus any phone
 * returned for request 1010, to QuickLoginActivity and closes this screen. WeChat login first asks
 * the server for the IP location: foreign users go to doWeChatAuthByMiniProgram, whose reply is
 * handled by the EventBus subscriber, and others go through the social SDK's WeChat authorization,
 * whose user fields are remapped and passed to loginByWechat. Facebook success is handed to
 * onLogined on the UI thread.
 */
package com.dralabex.account.login.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.collection.ArrayMap;

import com.dralabex.account.R;
import com.dralabex.account.login.FacebookLogin;
import com.dralabex.account.login.FbLoginListener;
import com.dralabex.account.login.IPLocation;
import com.dralabex.account.login.LoginServerApi;
import com.dralabex.account.login.account.Account;
import com.dralabex.account.login.base.BaseLoginActivity;
import com.dralabex.account.login.event.LoginSuccessExInfo;
import com.dralabex.account.login.network.NetResponseListener2;
import com.dralabex.account.login.utils.NetworkUtils;
import com.dralabex.account.login.utils.ToastUtils;
import com.dralabex.module.common.thread.UiThread;
import com.dralabex.module.common.utils.LanguageChecker;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import okhttp3.Request;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手机号/微信/Facebook登录页面
 */

public class StartLoginActivity extends BaseLoginActivity {

    private LinearLayout llPhone;
    private LinearLayout llFb;
    private ImageView ivClose;
    private LinearLayout llWechat;
    private UMAuthListener mUmAuthListener;
    /**
     * Set true when the IP check or the SDK authorization starts, and false when the SDK
     * authorization completes, fails or is cancelled.
     */
    private boolean weChatAuthing;
    private boolean isH5;
    /**
     * Along with phoneCode, filled only from a RESULT_OK reply to request 1010 and forwarded to
     * QuickLoginActivity; null before that.
     */
    private String phone;
    private String phoneCode;
    private String sourceUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_layout_login);
        Intent dataIntent = getIntent();
        // KEY_H5 defaults to false; sourceUrl is null when the launcher sets no LOGIN_SOURCE_URL.
        isH5 = dataIntent.getBooleanExtra("KEY_H5", false);
        sourceUrl = dataIntent.getStringExtra("LOGIN_SOURCE_URL");
    }

    @Override
    protected void onAfterSetContentView() {
        super.onAfterSetContentView();
        ivClose = findViewById(R.id.iv_close);
        llPhone = findViewById(R.id.ll_phone);
        llWechat = findViewById(R.id.ll_wechat);
        llFb = findViewById(R.id.ll_fb);
        ivClose.setOnClickListener(v -> finish());

        // Chinese shows phone and WeChat login; any other language shows only Facebook.
        if (LanguageChecker.isZH()) {
            llFb.setVisibility(View.GONE);
            llPhone.setVisibility(View.VISIBLE);
            llWechat.setVisibility(View.VISIBLE);
        } else {
            llFb.setVisibility(View.VISIBLE);
            llPhone.setVisibility(View.GONE);
            llWechat.setVisibility(View.GONE);
        }

        llPhone.setOnClickListener((v) -> goToQuickLoginActivity());
        llWechat.setOnClickListener((v) -> toWechatLogin());

        llFb.setOnClickListener((v) -> {
            new FacebookLogin(this).login(new FbLoginListener() {
                @Override
                public void onSuccess(Account account, LoginSuccessExInfo exInfo) {
                    // Passed through UiThread.run so onLogined runs on the UI thread whatever
                    // thread reports the success.
                    UiThread.run(() -> StartLoginActivity.this.onLogined(account, exInfo));
                }

                @Override
                public void onFail() {

                }
            });
        });
    }

    private void goToQuickLoginActivity() {
        // Copies this screen's extras and any returned phone, then finishes so back navigation
        // does not return here.
        Intent intent = QuickLoginActivity.getIntent(this, "");
        intent.putExtra("KEY_H5", isH5);
        intent.putExtra("LOGIN_SOURCE_URL", sourceUrl);
        intent.putExtra("PHONE_CODE", phoneCode);
        intent.putExtra("PHONE", phone);
        startActivity(intent);
        finish();
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        // Registration lets onWeChatMiniProgramResponse receive the mini-program reply.
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets only the source URL, so the started screen reads KEY_H5 as false.
     */
    public static void startLoginActivity(Context context, String url) {
        Intent intent = new Intent(context, StartLoginActivity.class);
        intent.putExtra("LOGIN_SOURCE_URL", url);
        context.startActivity(intent);
    }


    public void toWechatLogin() {
        // Returns with no message when there is no connection.
        if (!NetworkUtils.isConnected(this)) {
            return;
        }
        LoginServerApi.getInstance().checkIPLocation(this, new NetResponseListener2<IPLocation>() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The flag and progress dialog are set before the request goes out.
                weChatAuthing = true;
                showProgressDialog(getString(R.string.account_wechat_auth_ing));
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                hideProgressDialog();
            }

            @Override
            public void onSuccess(IPLocation ipLocation) {
                // Foreign locations use the mini-program flow; all others use the SDK's WeChat
                // authorization.
                if (ipLocation.isForeign()) {
                    doWeChatAuthByMiniProgram();
                } else {
                    doWeChatAuth();
                }
            }

            @Override
            public void onError(String error, Throwable e) {
                hideProgressDialog();
            }
        });
    }

    /**
     * 微信小程序授权返回结果处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeChatMiniProgramResponse(WXLaunchMiniProgram.Resp resp) {
        String extMsg = resp.extMsg;
        // An empty extMsg is treated as a failed login.
        if (TextUtils.isEmpty(extMsg)) {
            ToastUtils.showShort(R.string.account_login_failed);
            return;
        }
        loginByWeChatMiniProgram(extMsg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Every result goes to the social SDK first, before the RESULT_OK check, so its
            // authorization flow also sees cancelled results; its exceptions are ignored.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        } catch (Exception ignore) {
        }

        if (resultCode != Activity.RESULT_OK) return;

        // Request 1010 with both values non-empty relaunches the quick login screen with them.
        if (data != null && requestCode == 1010) {
            this.phoneCode = data.getStringExtra("login_phone_code");
            this.phone = data.getStringExtra("login_phone");
            if (!TextUtils.isEmpty(phoneCode) && !TextUtils.isEmpty(phone)) {
                goToQuickLoginActivity();
            }
        }
    }

    private void doWeChatAuth() {
        // The listener is built once and reused for later authorizations.
        if (mUmAuthListener == null) {
            mUmAuthListener = new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    weChatAuthing = true;
                    showProgressDialog(getString(R.string.account_wechat_auth_ing));
                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    weChatAuthing = false;
                    if (map == null || map.isEmpty()) {
                        ToastUtils.showShort(R.string.account_wechat_auth_error);
                        return;
                    }
                    ArrayMap<String, String> wxInfoMap = new ArrayMap<>();
                    // Remaps the SDK's keys to the access_info_ and simple_user_info_ keys; a key
                    // the SDK did not return is stored as null. "access_info_openid" is also the
                    // key SendCaptchaActivity reads for exclude_open_id.
                    wxInfoMap.put("access_info_access_token", map.get("accessToken"));
                    wxInfoMap.put("access_info_refresh_token", map.get("refreshToken"));
                    wxInfoMap.put("access_info_expires_in", map.get("expiration"));
                    wxInfoMap.put("access_info_openid", map.get("openid"));
                    wxInfoMap.put("access_info_unionid", map.get("uid"));
                    wxInfoMap.put("simple_user_info_nickname", map.get("name"));
                    wxInfoMap.put("simple_user_info_headimgurl", map.get("iconurl"));
                    loginByWechat(wxInfoMap);
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    weChatAuthing = false;
                    hideProgressDialog();
                    ToastUtils.showShort(R.string.account_wechat_auth_error);
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    weChatAuthing = false;
                    hideProgressDialog();
                    ToastUtils.showShort(R.string.account_wechat_auth_cancel);
                }
            };
        }
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, mUmAuthListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides any progress dialog left from an authorization flow when the user comes back to
        // this screen.
        hideProgressDialog();
    }
}
