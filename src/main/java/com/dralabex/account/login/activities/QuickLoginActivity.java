/*
 * Phone-number entry screen for logging in with an SMS code, with WeChat login and a switch to
 * password login. The confirm button builds a number string with the region code, checks it
 * against that region's pattern, then either reopens a still-running code countdown from the
 * captcha history or, with network, hands it to the inherited doJAQ; the sendCaptcha override
 * opens SendCaptchaActivity on success. The region and number are filled from intent extras, the
 * cached last login, the region picker or the result of request 1010. WeChat login first checks
 * the IP location, then uses either the mini program or Umeng, with the weChatAuthing flag shared
 * by the listeners and onResume/onPause.
 */
package com.dralabex.account.login.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;

import cn.dreamtobe.kpswitch.IPanelHeightTarget;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.shehuan.nicedialog.Utils;
import com.dralabex.account.R;
import com.dralabex.account.login.AccountManageUtils;
import com.dralabex.account.login.CaptchaHistory;
import com.dralabex.account.login.IPLocation;
import com.dralabex.account.login.LoginServerApi;
import com.dralabex.account.login.base.BaseLoginActivity;
import com.dralabex.account.login.customView.XScrollView;
import com.dralabex.account.login.network.NetResponseListener2;
import com.dralabex.account.login.network.Response;
import com.dralabex.account.login.phoneCode.PhoneCode;
import com.dralabex.account.login.phoneCode.PhoneCodeInfo;
import com.dralabex.account.login.security.ZZCSecurityInfo;
import com.dralabex.account.login.security.ZZCSecuritySwitch;
import com.dralabex.account.login.utils.AppBarHelper;
import com.dralabex.account.login.utils.AppInfoUtil;
import com.dralabex.account.login.utils.NetworkUtils;
import com.dralabex.account.login.utils.ToastUtils;
import com.dralabex.module.common.sharepreference.AppSp;
import com.dralabex.module.common.utils.LanguageChecker;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import okhttp3.Request;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own focus and text listener for the phone field, and the object passed to
 * setOnClickListener for every tappable view in init.
 */
public class QuickLoginActivity extends BaseLoginActivity implements View.OnFocusChangeListener, TextWatcher {

    private IPanelHeightTarget mKPSPLayout;
    private ImageView mIvDeletePhone;
    private XScrollView mScrollView;
    private TextView mBtnConfirm;
    private TextView mTvRegion;
    private TextView mTvPhoneCode;
    private EditText mEtPhone;
    private View mLinePhone;
    private TextView mTvPhoneErrorTip;
    private TextView mTvLoginByPwd;
    private View mTvWechat;
    private ViewGroup mVgTitle;

    /**
     * Built on the first focus gain and reused afterwards.
     */
    private ObjectAnimator mLineAnimator;
    /**
     * Both are used only as a pair: if either is empty, neither the prefill in init nor
     * updatePhoneCodeInfo uses them.
     */
    private String phone;
    private String phoneCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView, whose init uses them.
        phone = getIntent().getStringExtra("PHONE");
        phoneCode = getIntent().getStringExtra("PHONE_CODE");
        setContentView(R.layout.account_activity_quick_login);
    }

    @Override
    protected boolean onCreateCommonAppBar() {
        return true;
    }

    @Override
    protected void onToolbarCreated(Toolbar toolbar) {
        super.onToolbarCreated(toolbar);

        // The title is bold, the left slot is hidden and the right slot gets a close icon, so
        // closing behaves exactly like the back key.
        AppBarHelper.CustomToolBarHelper customToolBarHelper = mAppBarHelper.createDefaultCustomToolBar();
        customToolBarHelper.setTitle(R.string.account_login_title_quick_topbar, 0.0F);
        TextView textView = (TextView) customToolBarHelper.getCenterView();
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        customToolBarHelper.setDisplayLeft(false);

        ImageView imageView = mAppBarHelper.createImageView();
        imageView.setImageResource(R.drawable.account_selector_icon_close);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        customToolBarHelper.setRightView(imageView);
    }

    @Override
    protected void onAfterSetContentView() {
        super.onAfterSetContentView();

        // Runs only after the content view exists, so every findViewById in init finds its view.
        init();
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        // Opts in to EventBus registration, which the @Subscribe method
        // onWeChatMiniProgramResponse needs to receive mini-program responses.
        return true;
    }

    private void init() {
        mIvLoading = findViewById(R.id.iv_loading);
        mBtnConfirm = findViewById(R.id.btn_confirm);
        // Disabled until afterTextChanged sees text; because the watcher is added before the
        // prefill below, a prefilled number enables it right away.
        mBtnConfirm.setEnabled(false);
        mBtnConfirm.setText(R.string.account_login_next_step);
        mBtnConfirm.setOnClickListener(this);
        mTvWechat = findViewById(R.id.tv_wechat);
        mTvWechat.setOnClickListener(this);
        // The WeChat entry is shown only when the WeChat app is installed on the device.
        mTvWechat.setVisibility(WXAPIFactory.createWXAPI(getApplicationContext(), null).isWXAppInstalled() ? View.VISIBLE : View.GONE);

        mTvLoginByPwd = findViewById(R.id.tv_login_by_password);
        mTvLoginByPwd.setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        findViewById(R.id.vg_phone_code).setOnClickListener(this);
        mTvRegion = findViewById(R.id.tv_region);
        mTvPhoneCode = findViewById(R.id.tv_phone_code);
        mIvDeletePhone = findViewById(R.id.iv_delete_phone);
        mIvDeletePhone.setOnClickListener(this);
        mEtPhone = findViewById(R.id.et_phone);
        mEtPhone.setOnFocusChangeListener(this);
        mEtPhone.addTextChangedListener(this);
        mLinePhone = findViewById(R.id.line_phone);
        mTvPhoneErrorTip = findViewById(R.id.tv_phone_error_tip);
        // Extras prefill the field only when both are non-empty. updatePhoneCodeInfo then takes
        // them over the cached number, so the code sent is the one shown.
        if (!TextUtils.isEmpty(phoneCode) && !TextUtils.isEmpty(phone)) {
            mTvPhoneCode.setText(getString(R.string.account_phone_code, phoneCode));
            mEtPhone.setText(phone);
            mEtPhone.setSelection(phone.length());
        }
        mVgTitle = findViewById(R.id.vg_title);
        mScrollView = findViewById(R.id.XScrollView);
        mScrollView.setOnScrollChangeListener(new XScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(XScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Example: once the content scrolls more than 20dp down, the title block is
                // hidden; scrolling back within 20dp shows it again.
                if (scrollY > Utils.dp2px(getApplicationContext(), 20)) {
                    mVgTitle.setVisibility(View.INVISIBLE);
                } else {
                    mVgTitle.setVisibility(View.VISIBLE);
                }
            }
        });
        mKPSPLayout = findViewById(R.id.KPSPLayout);
        KeyboardUtil.attach(this, mKPSPLayout, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean isShowing) {
                if (isShowing) {
                    // Asking for the largest possible offset scrolls toward the end of the content
                    // while the keyboard is up.
                    mScrollView.smoothScrollTo(0, Integer.MAX_VALUE);
                }
            }
        });
        initData();
    }

    private void initData() {
        initPhoneCodeInfo();
    }

    @Override
    protected void updatePhoneCodeInfo(PhoneCodeInfo phoneCodeInfo) {

        // A null table leaves the fields untouched but is still passed to the base class below.
        if (phoneCodeInfo != null) {
            String code = "86";
            String phone = null;
            // Cached value has the form "<code>-<phone>"
            String cache = AppSp.getString("login_phone", null);
            // Priority: intent extras, then the cached last login, else region "86" with no
            // number. Example: cache "44-7700900123" gives code "44" and number "7700900123"; the
            // split limit of 2 keeps later dashes in the number, so "1-800-555" gives "1" and
            // "800-555".
            if (!TextUtils.isEmpty(phoneCode) && !TextUtils.isEmpty(this.phone)) {
                code = phoneCode;
                phone = this.phone;
            } else if (!TextUtils.isEmpty(cache)) {
                String split[] = cache.split("-", 2);
                code = split[0];
                phone = split[1];
            }
            // If the code is not in the table, mPhoneCode becomes null and the confirm button does
            // nothing until a region is picked.
            mPhoneCode = (PhoneCode) phoneCodeInfo.getPhoneCodes().get(code);
            if (mPhoneCode != null) {
                String finalCode = code;
                String finalPhone = phone;
                // Posted to the UI thread so the views are updated correctly whichever thread
                // delivers the table.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTvPhoneCode.setText(getString(R.string.account_phone_code, finalCode));
                        mTvRegion.setText(mPhoneCode.getCnName());
                        if (!TextUtils.isEmpty(finalPhone)) {
                            mEtPhone.setText(finalPhone);
                            mEtPhone.setSelection(finalPhone.length());
                        }
                    }
                });
            }
        }
        super.updatePhoneCodeInfo(phoneCodeInfo);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_agreement) {
            String webUrl;
            // The agreement page depends only on whether the language is Chinese.
            if (LanguageChecker.isZH()) {
                webUrl = "https://account.example/user/user_agreement.php?_android=1";
            } else {
                webUrl = "https://www.app.example/app/map/agreement.html";
            }
            AccountManageUtils.callback.openUrl(this, webUrl, getString(R.string.title_user_agreement));
        } else if (id == R.id.btn_confirm) {
            // Without a region, confirm is ignored.
            if (mPhoneCode == null) {
                return;
            }
            // The same formatted string, region code plus trimmed input, is both validated and
            // passed on, so a region pattern has to match this full format.
            String phone = getString(R.string.account_phone_format, mPhoneCode.getCode(), mEtPhone.getText().toString().trim());
            if (checkPhoneRE(phone)) {
                goNext(phone);
            }
        } else if (id == R.id.vg_phone_code) {
            choosePhoneCode();
        } else if (id == R.id.tv_login_by_password) {
            // Password login carries over the web login URL, the H5 flag and the source URL.
            Intent intent = PwdLoginActivity.getIntent(this, mWebLoginUrl);
            intent.putExtra("KEY_H5", isH5);
            intent.putExtra("LOGIN_SOURCE_URL", sourceUrl);
            startActivity(intent);
        } else if (id == R.id.tv_wechat) {
            toWechatLogin();
        } else if (id == R.id.iv_delete_phone) {
            // Clearing the text also fires afterTextChanged, which disables confirm and hides this
            // icon.
            mEtPhone.setText(null);
            v.setVisibility(View.GONE);
        }
    }

    /**
     * True while a WeChat login is in progress: set when the location check starts or Umeng
     * reports onStart, and cleared by the Umeng complete, error and cancel callbacks.
     */
    private boolean weChatAuthing;

    @Override
    protected void onResume() {
        super.onResume();

        // Covers returning from WeChat without a callback: if the flag is still set two seconds
        // after resuming, the flow is treated as cancelled. This applies only once doWeChatAuth
        // has created the listener.
        if (weChatAuthing && null != mUmAuthListener) {
            mTvWechat.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (weChatAuthing) {
                        mUmAuthListener.onCancel(SHARE_MEDIA.WEIXIN, 0);
                    }
                }
            }, 2000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request 1010 returns a region code and a number; the region label and mPhoneCode
            // change only when the code is found in the table, while the code text and number are
            // always shown.
            case 1010:
                if (data != null) {
                    String loginPhoneCode = data.getStringExtra("login_phone_code");
                    String loginPhone = data.getStringExtra("login_phone");
                    if (!TextUtils.isEmpty(loginPhoneCode) && !TextUtils.isEmpty(loginPhone)) {
                        PhoneCodeInfo info = AppInfoUtil.getPhoneCodeInfo(true);
                        PhoneCode picked = info == null ? null : info.getPhoneCodes().get(loginPhoneCode);
                        if (picked != null) {
                            mPhoneCode = picked;
                            mTvRegion.setText(picked.getCnName());
                        }
                        mTvPhoneCode.setText(getString(R.string.account_phone_code, loginPhoneCode));
                        mEtPhone.setText(loginPhone);
                        mEtPhone.setSelection(loginPhone.length());
                    }
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the dialog when the screen is left mid-login, typically as WeChat comes to the
        // front.
        if (weChatAuthing) {
            hideProgressDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeChatMiniProgramResponse(WXLaunchMiniProgram.Resp resp) {
        String extMsg = resp.extMsg;
        if (TextUtils.isEmpty(extMsg)) {
            ToastUtils.showShort(R.string.account_login_failed);
        } else {
            loginByWeChatMiniProgram(extMsg);
        }
    }

    public void toWechatLogin() {
        // Without a connection the tap does nothing.
        if (!NetworkUtils.isConnected(this)) {
            return;
        }
        LoginServerApi.getInstance().checkIPLocation(this, new NetResponseListener2<IPLocation>() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The flag is set here already, so onResume can cancel an attempt that reaches
                // Umeng.
                weChatAuthing = true;
                showProgressDialog(getString(R.string.account_wechat_auth_ing));
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                hideProgressDialog();
            }

            @Override
            public void onSuccess(IPLocation result) {
                // Foreign locations use the mini program; all others use Umeng authorization.
                if (result.isForeign()) {
                    doWeChatAuthByMiniProgram();
                } else {
                    doWeChatAuth();
                }
            }

            @Override
            public void onError(String errorMsg, Throwable e) {
                hideProgressDialog();
            }
        });
    }

    /**
     * Created once in doWeChatAuth and reused for every later attempt and by the onResume timeout.
     */
    private UMAuthListener mUmAuthListener;

    private void doWeChatAuth() {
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
                    // Maps Umeng's result keys onto the field names of the login request; an empty
                    // or null result shows the auth error instead.
                    if (map != null && !map.isEmpty()) {
                        ArrayMap<String, String> body = new ArrayMap<>();
                        body.put("access_info_access_token", map.get("accessToken"));
                        body.put("access_info_refresh_token", map.get("refreshToken"));
                        body.put("access_info_expires_in", map.get("expiration"));
                        body.put("access_info_openid", map.get("openid"));
                        body.put("access_info_unionid", map.get("uid"));
                        body.put("simple_user_info_nickname", map.get("name"));
                        body.put("simple_user_info_headimgurl", map.get("iconurl"));
                        loginByWechat(body);
                    } else {
                        ToastUtils.showShort(R.string.account_wechat_auth_error);
                    }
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
        // Starts WeChat authorization through Umeng; results arrive in mUmAuthListener.
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, mUmAuthListener);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The underline's selected state follows focus; on each focus gain it grows from zero to
        // full width over 300 ms, unless that animation is still running.
        mLinePhone.setSelected(hasFocus);
        if (hasFocus && !isFinishing()) {
            if (mLineAnimator == null) {
                mLineAnimator = ObjectAnimator.ofFloat(mLinePhone, "scaleX", 0, 1).setDuration(300);
            }
            if (!mLineAnimator.isStarted()) {
                mLineAnimator.start();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any non-empty text enables confirm and shows the clear icon, and every edit resets the
        // error state that checkPhoneRE may have set.
        if (s.length() > 0) {
            mBtnConfirm.setEnabled(true);
            mIvDeletePhone.setVisibility(View.VISIBLE);
        } else {
            mBtnConfirm.setEnabled(false);
            mIvDeletePhone.setVisibility(View.GONE);
        }
        mLinePhone.setEnabled(true);
        mTvPhoneErrorTip.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPicked(int selection, PhoneCode phoneCode) {
        super.onPicked(selection, phoneCode);
        mTvPhoneCode.setText(getString(R.string.account_phone_code, phoneCode.getCode()));
        mTvRegion.setText(phoneCode.getCnName());
    }

    private boolean checkPhoneRE(String phone) {
        String re = mPhoneCode.getRegular();
        // A region without a pattern accepts any number.
        if (TextUtils.isEmpty(re)) {
            return true;
        }
        // Strip surrounding slashes of a "/pattern/" style expression
        int endIndex = re.length() - 1;
        // Example: "/^\d+$/" becomes "^\d+$"; a pattern without both slashes is used as is.
        if (re.indexOf('/') == 0 && re.lastIndexOf('/') == endIndex) {
            re = re.substring(1, endIndex);
        }
        // String.matches needs the whole formatted string to match, not just a part of it.
        if (!phone.matches(re)) {
            mTvPhoneErrorTip.setText(R.string.account_login_phone_error);
            mTvPhoneErrorTip.setVisibility(View.VISIBLE);
            mLinePhone.setEnabled(false);
            return false;
        } else {
            mTvPhoneErrorTip.setVisibility(View.INVISIBLE);
            mLinePhone.setEnabled(true);
            return true;
        }
    }

    private void goNext(String phone) {
        // History is checked before the network, so an active countdown reopens the code screen
        // even offline; a hit skips sending a new code.
        if (checkCaptchaHistory(phone)) {
            return;
        }
        if (!checkNetwork()) {
            return;
        }

        doJAQ(phone);
    }

    @Override
    protected void doZZCAQ(ZZCSecuritySwitch securitySwitch, final String phone) {
        super.doZZCAQ(securitySwitch, phone);
    }

    @Override
    protected void onGraphicCaptchaChecked(String riskToken, String sessionID, final String phone) {
        super.onGraphicCaptchaChecked(riskToken, sessionID, phone);
    }

    @Override
    protected void onVerifyUI(ZZCSecurityInfo securityInfo, final String phone) {
        super.onVerifyUI(securityInfo, phone);
    }

    @Override
    protected void onVerifySucceed(ZZCSecurityInfo securityInfo, final String phone) {
        super.onVerifySucceed(securityInfo, phone);
    }

    private boolean checkCaptchaHistory(String phone) {
        boolean hit = false;
        CaptchaHistory history = CaptchaHistory.get();
        if (history != null) {
            long cur = System.currentTimeMillis();
            // Example: timestamp T and countdown 60 give stop T+60000; at T+50000 the remaining
            // 10000 ms is above 2000, so the code screen opens with 10 seconds left; at T+58500
            // only 1500 ms remain, so it misses and a new code is requested.
            long stop = history.timestamp + (history.countdown * 1000L);
            long retain = stop - cur;

            // Only an entry for the same formatted number with type "40", the type sendCaptcha
            // sends, counts as a hit.
            if (TextUtils.equals(history.phone, phone) && TextUtils.equals("40", history.type)) {
                if (retain > 2000) {
                    hit = true;
                    startActivity(SendCaptchaActivity.getIntentForLogin(this, mWebLoginUrl, mPhoneCode, phone, retain / 1000, history.sessionID, history.riskToken));
                }
            }
        }
        return hit;
    }

    @Override
    protected void sendCaptcha(final String riskToken, final String sessionID, final String phone) {
        // Type "40" marks this as a login code, which is what checkCaptchaHistory looks for.
        sendCaptcha(riskToken, sessionID, phone, "40", new NetResponseListener2<Response<JsonElement>>() {

            @Override
            public void onBefore(Request request, int id) {
                showLoadingView();
            }

            @Override
            public void onAfter(int id) {
                hideLoadingView();
            }

            @Override
            public void onSuccess(Response<JsonElement> result) {
                // A non-zero status is passed to onError, which shows the server message as a
                // toast.
                if (result.getStatus() != 0) {
                    onError(result.getMessage(), null);
                } else {
                    // The countdown defaults to 60 seconds; when data is not an object or
                    // "mintime" is missing or not a number, the caught exception leaves the
                    // default in place.
                    long mintime = 60;
                    try {
                        JsonElement data = result.getData();
                        if (data != null && data.isJsonObject()) {
                            JsonObject jsonObject = data.getAsJsonObject();
                            mintime = jsonObject.get("mintime").getAsLong();
                        }
                    } catch (Exception e) {
                    }
                    // The session ID and risk token are passed on with the number so the code
                    // screen can continue the same flow.
                    startActivity(SendCaptchaActivity.getIntentForLogin(QuickLoginActivity.this, mWebLoginUrl, mPhoneCode, phone, mintime, sessionID, riskToken));
                }
            }

            @Override
            public void onError(String errorMsg, Throwable e) {
                ToastUtils.showShort(errorMsg);
            }
        });

    }

    @Override
    public void finish() {
        super.finish();
    }

    public static Intent getIntent(Context context, String loginUrl) {
        Intent intent = new Intent(context, QuickLoginActivity.class);
        // The extra is added only for a non-empty URL, so a null or empty one leaves the intent
        // without it.
        if (!TextUtils.isEmpty(loginUrl)) {
            intent.putExtra("login_web_url", loginUrl);
        }
        return intent;
    }

}
