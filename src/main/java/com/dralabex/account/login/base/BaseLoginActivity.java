/*
 * Shared base for login screens: it reads launch extras, keeps the country phone-code table up to
 * date, runs a risk check before a phone code is sent, and completes WeChat and mini-program
 * logins. A code request starts in doJAQ; the server's switch type then leads to the verification
 * SDK path (doAliJAQ, then onVerifyUI and doAliJAQ2 as needed), a graphic captcha dialog, or
 * straight to the three-argument sendCaptcha that subclasses implement. Successful logins go
 * through onLogined, which stores the account and posts a LoginSuccessEvent. onLoginSuccess then
 * finishes this screen. The spinner in mIvLoading is shown and hidden across these asynchronous
 * callbacks.
 */
package com.dralabex.account.login.base;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.verificationsdk.ui.IActivityCallback;
import com.alibaba.verificationsdk.ui.VerifyActivity;
import com.alibaba.verificationsdk.ui.VerifyType;
import com.alibaba.wireless.security.jaq.SecurityInit;
import com.alibaba.wireless.security.jaq.SecurityVerification;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dralabex.account.R;
import com.dralabex.account.login.GraphicCaptchaDialog;
import com.dralabex.account.login.LoginServerApi;
import com.dralabex.account.login.OnPickListener;
import com.dralabex.account.login.account.Account;
import com.dralabex.account.login.account.AccountManager;
import com.dralabex.account.login.account.UserManager;
import com.dralabex.account.login.activities.BindPhoneActivity;
import com.dralabex.account.login.event.LoginSuccessEvent;
import com.dralabex.account.login.event.LoginSuccessExInfo;
import com.dralabex.account.login.fragments.PhoneCodePickerFragment;
import com.dralabex.account.login.network.NetResponseListener;
import com.dralabex.account.login.network.NetResponseListener2;
import com.dralabex.account.login.network.Response;
import com.dralabex.account.login.phoneCode.PhoneCode;
import com.dralabex.account.login.phoneCode.PhoneCodeInfo;
import com.dralabex.account.login.security.ZZCSecurityInfo;
import com.dralabex.account.login.security.ZZCSecuritySwitch;
import com.dralabex.account.login.utils.AppInfoUtil;
import com.dralabex.account.login.utils.CookieUtil;
import com.dralabex.account.login.utils.NetworkUtils;
import com.dralabex.account.login.utils.ToastUtils;
import com.dralabex.map.share.LaunchMiniProgramUtil;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.thread.IOThread;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseLoginActivity extends BaseAppActivity {
    /**
     * Keys for Intent extras; of these, this class itself reads only the web login URL and phone
     * code keys.
     */
    public static final String PARAM_RISK_TOKEN = "security_risk_token";
    public static final String PARAM_SESSION_ID = "security_session_id";
    public static final String PARAM_LOGIN_EMAIL = "login_email";
    public static final String PARAM_LOGIN_PHONE = "login_phone";
    public static final String PARAM_LOGIN_PHONE_CODE = "login_phone_code";
    public static final String PARAM_LOGIN_WEB_URL = "login_web_url";
    public static final String PARAM_LOGIN_WX_INFO = "login_wx_info";

    /**
     * Created lazily by showLoadingView, and only once mIvLoading is set; while null,
     * hideLoadingView and onDestroy leave the view alone.
     */
    private ValueAnimator mLoadingAnimator;
    /**
     * Read from the KEY_H5 extra and passed to Account.login and LoginSuccessEvent; onLogined
     * forces it to false for a "fb" login.
     */
    protected boolean isH5;
    protected ImageView mIvLoading;
    protected String sourceUrl;
    protected String mWebLoginUrl;
    /**
     * The selected country code: seeded from the launch extra, then replaced by onPicked.
     */
    protected PhoneCode mPhoneCode;

    @Override
    protected void onBeforSetContentView() {
        super.onBeforSetContentView();
        // Missing extras leave isH5 false and sourceUrl and mWebLoginUrl null.
        Intent intent = getIntent();
        isH5 = intent.getBooleanExtra("KEY_H5", false);
        sourceUrl = intent.getStringExtra("LOGIN_SOURCE_URL");
        mWebLoginUrl = intent.getStringExtra(PARAM_LOGIN_WEB_URL);
        // Without this extra mPhoneCode keeps its null default instead of being assigned from the
        // Intent.
        if (intent.hasExtra(PARAM_LOGIN_PHONE_CODE)) {
            mPhoneCode = (PhoneCode) intent.getSerializableExtra(PARAM_LOGIN_PHONE_CODE);
        }
    }

    @Override
    protected void onAfterSetContentView() {
        super.onAfterSetContentView();
    }

    @Override
    protected void onToolbarCreated(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        // Zero insets let the toolbar's custom content reach both edges.
        mToolbar.setContentInsetsRelative(0, 0);
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    /**
     * Uses the table returned by the true lookup when present; otherwise it runs the false lookup
     * on the IO thread. Either way, updatePhoneCodeInfo then asks the server for fresh rules.
     */
    protected void initPhoneCodeInfo() {
        PhoneCodeInfo phoneCodeInfo = AppInfoUtil.getPhoneCodeInfo(true);
        if (null == phoneCodeInfo) {
            IOThread.post(() -> updatePhoneCodeInfo(AppInfoUtil.getPhoneCodeInfo(false)));
        } else {
            updatePhoneCodeInfo(phoneCodeInfo);
        }
    }

    protected void updatePhoneCodeInfo(final PhoneCodeInfo defaultInfo) {
        // A null defaultInfo sends a null unikey with the rules request.
        String unikey = null == defaultInfo ? null : defaultInfo.getUnikey();
        LoginServerApi.getInstance().updatePhoneRules(this, unikey, new NetResponseListener<PhoneCodeInfo>() {
            @Override
            public void onSuccess(PhoneCodeInfo phoneCodeInfo) {
                // A reply counts as usable only with a non-empty unikey and a non-empty code map;
                // that one is stored with flag true, while any other reply or an error stores
                // defaultInfo with flag false.
                if (null != phoneCodeInfo) {
                    String u = phoneCodeInfo.getUnikey();
                    HashMap<String, PhoneCode> allPhoneCodes = phoneCodeInfo.getPhoneCodes();
                    if (!TextUtils.isEmpty(u)
                            && null != allPhoneCodes && !allPhoneCodes.isEmpty()) {

                        HashMap<String, PhoneCode> commonPhoneCodes = phoneCodeInfo.getCommonPhoneCodes();
                        // When the server sends no common section, one is built from codes flagged
                        // as frequently used. Each is cloned so that relabelling its section
                        // leaves the full map untouched. Entries are keyed by code, so two flagged
                        // entries with the same code collapse into one. For example, flagged codes
                        // "86" and "1" yield two clones under the fixed section label.
                        if (null == commonPhoneCodes || commonPhoneCodes.isEmpty()) {
                            HashMap<String, PhoneCode> commons = new HashMap<>();
                            Set<Map.Entry<String, PhoneCode>> entries = allPhoneCodes.entrySet();
                            for (Map.Entry<String, PhoneCode> entry : entries) {
                                PhoneCode phoneCode = entry.getValue();
                                if (phoneCode.isFrequentlyUsed()) {
                                    PhoneCode common = phoneCode.clone();
                                    common.setSection("常用");
                                    commons.put(common.getCode(), common);
                                }
                            }
                            // If no code is flagged, the common section is left as the server sent
                            // it.
                            if (!commons.isEmpty()) {
                                phoneCodeInfo.setCommonPhoneCodes(commons);
                            }
                        }

                        AppInfoUtil.setPhoneCodeInfo(phoneCodeInfo, true);
                        // Returning here skips the fallback to defaultInfo below.
                        return;
                    }
                }
                AppInfoUtil.setPhoneCodeInfo(defaultInfo, false);
            }

            @Override
            public void onError(String msg, Throwable throwable) {
                AppInfoUtil.setPhoneCodeInfo(defaultInfo, false);
            }
        });
    }

    protected void choosePhoneCode() {
        // Does nothing while the true lookup returns null, so no picker opens until a table is
        // stored that way.
        PhoneCodeInfo phoneCodeInfo = AppInfoUtil.getPhoneCodeInfo(true);
        if (null == phoneCodeInfo) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag("PhoneCode");
        // An earlier picker is removed in its own committed transaction and a fresh transaction is
        // begun, so at most one "PhoneCode" fragment is shown.
        if (fragment != null) {
            transaction.remove(fragment).commit();
            transaction = fragmentManager.beginTransaction();
        }
        // Adding to the back stack lets the back key close the picker.
        transaction.addToBackStack(null);

        PhoneCodePickerFragment phoneCodePi = PhoneCodePickerFragment.newInstance(phoneCodeInfo, true);
        phoneCodePi.setOnPickListener(new OnPickListener<PhoneCode>() {

            @Override
            public void onPicked(int position, PhoneCode phoneCode) {
                // Picks go to the overridable onPicked; cancelling is ignored.
                BaseLoginActivity.this.onPicked(position, phoneCode);
            }

            @Override
            public void onCancel() {

            }
        });
        phoneCodePi.show(transaction, "PhoneCode");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessEvent event) {
        // Runs on the main thread for any LoginSuccessEvent, including the one this screen posts
        // itself.
        finish();
    }

    public void onLogined(Account account) {
        onLogined(account, null);
    }

    public void onLogined(Account account, LoginSuccessExInfo exInfo) {
        // Order matters: the account is stored first, then the user id, an empty login type and
        // the info refresh, and only then is the event posted. account must not be null.
        Account.login(account, isH5);
        UserManager.setUserID(account.getUserId());
        UserManager.setLoginType("");
        UserManager.updateInfo();
        // A "fb" login changes the isH5 field itself, so the event and any later use on this
        // instance report a non-H5 login.
        if (null != exInfo && "fb".equalsIgnoreCase(exInfo.getType())) {
            isH5 = false;
        }
        EventBus.getDefault().post(new LoginSuccessEvent(isH5, sourceUrl, account, exInfo));
    }

    protected void showLoadingView() {
        // Builds the animation once: a 500 ms linear 0→360° rotation that restarts forever. If
        // mIvLoading is null nothing happens, and a later call can still create it. Calling again
        // while running restarts the rotation.
        if (null == mLoadingAnimator && null != mIvLoading) {
            mLoadingAnimator = ObjectAnimator.ofFloat(mIvLoading, "rotation", 0, 360).setDuration(500);
            mLoadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mLoadingAnimator.setRepeatMode(ObjectAnimator.RESTART);

            mLoadingAnimator.setInterpolator(new LinearInterpolator());
        }
        if (null != mLoadingAnimator) {
            mIvLoading.setVisibility(View.VISIBLE);
            mLoadingAnimator.start();
        }
    }

    protected void hideLoadingView() {
        if (null != mLoadingAnimator) {
            // end() jumps to 360°, which looks the same as 0°, before the view is hidden.
            mLoadingAnimator.end();
            mIvLoading.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        if (null != mLoadingAnimator) {
            // Cancelling stops the endless animation so it does not outlive the screen.
            mLoadingAnimator.cancel();
            mIvLoading.setVisibility(View.GONE);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected void onPicked(int position, PhoneCode phoneCode) {
        // Subclasses overriding this to refresh the UI should call super so that mPhoneCode stays
        // in step.
        mPhoneCode = phoneCode;
    }

    /**
     * Every verification path ends here. The second argument carries the session id, except on the
     * graphic captcha path, where onGraphicCaptchaChecked passes the typed code in that slot.
     */
    protected void sendCaptcha(String riskToken, String sessionId, String phone) {

    }

    protected void doJAQ(final String phone) {
        // The spinner shown here is hidden by doAliJAQ's onAfter for type "3", before the dialog
        // for type "1", and in onError. For any other unknown type, onError(null, null) hides it
        // and shows the default failure toast. Type "99" skips verification and passes the
        // server's risk token and session id straight to sendCaptcha.
        showLoadingView();
        LoginServerApi.getInstance().getAQSwitch(this, new NetResponseListener2<ZZCSecuritySwitch>() {
            @Override
            public void onSuccess(ZZCSecuritySwitch securitySwitch) {
                String type = securitySwitch.getSwitchType();
                if ("3".equals(type)) {
                    doAliJAQ(securitySwitch, phone);
                } else if ("1".equals(type)) {
                    hideLoadingView();
                    doZZCAQ(securitySwitch, phone);
                } else if ("99".equals(type)) {
                    sendCaptcha(securitySwitch.getRiskToken(), securitySwitch.getSessionId(), phone);
                } else {
                    onError(null, null);
                }
            }

            @Override
            public void onError(String msg, Throwable throwable) {
                hideLoadingView();
                onVerifyFailed(msg);
            }
        });
    }

    private boolean checkAliJAQ() {
        // Reuses the SecurityVerification cached in AccountManager. Otherwise it initializes the
        // SDK and caches a new instance only when Initialize returns 0. Any other result, or an
        // exception (which is logged), returns false.
        SecurityVerification securityVerification = AccountManager.getInstance().getSecurityVerification();
        if (null == securityVerification) {
            int initResult = -1;
            try {
                initResult = SecurityInit.Initialize(BaseLoginActivity.this);
                if (initResult == 0) {
                    securityVerification = new SecurityVerification(this);
                    AccountManager.getInstance().setSecurityVerification(securityVerification);
                    return true;
                }
            } catch (Exception e) {
                LogUtils.e("JAQ", "SecurityInit.Initialize()", e);
            }
            return false;
        } else {
            return true;
        }
    }

    protected void doZZCAQ(final ZZCSecuritySwitch securitySwitch, final String phone) {
        // The dialog is tied to the switch's risk token. On a checked code it dismisses itself and
        // hands the token, the typed code and the phone to onGraphicCaptchaChecked.
        GraphicCaptchaDialog graphicCaptchaDialog = new GraphicCaptchaDialog(this).setRiskToken(securitySwitch.getRiskToken());

        graphicCaptchaDialog.setCallback(new GraphicCaptchaDialog.Callback() {
            @Override
            public void onGraphicCaptchaChecked(GraphicCaptchaDialog self, String code) {
                self.dismiss();
                BaseLoginActivity.this.onGraphicCaptchaChecked(securitySwitch.getRiskToken(), code, phone);
            }
        });
        graphicCaptchaDialog.show();
    }

    protected void onGraphicCaptchaChecked(String token, String captchaCode, String phone) {
        sendCaptcha(token, captchaCode, phone);
    }

    protected void doAliJAQ(final ZZCSecuritySwitch securitySwitch, final String phone) {
        // Makes sure an SDK instance exists, then sends the risk token and phone to the server.
        checkAliJAQ();
        LoginServerApi.getInstance().doAliJAQ(this, securitySwitch.getRiskToken(), phone, new NetResponseListener2<ZZCSecurityInfo>() {
            @Override
            public void onAfter(int id) {
                hideLoadingView();
            }

            @Override
            public void onSuccess(@NonNull ZZCSecurityInfo securityInfo) {
                // The risk token is copied onto the reply because onVerifySucceed and doAliJAQ2
                // read it from there.
                securityInfo.setRiskToken(securitySwitch.getRiskToken());
                // Risk level "0" passes at once; any other level opens the interactive
                // verification UI.
                if ("0".equals(securityInfo.getRiskLevel())) {
                    onVerifySucceed(securityInfo, phone);
                } else {
                    onVerifyUI(securityInfo, phone);
                }
            }

            @Override
            public void onError(String msg, Throwable throwable) {
                onVerifyFailed(msg);
            }
        });
    }

    protected void doAliJAQ2(final ZZCSecurityInfo info, final String phone, String sessionID) {
        // Second round after the verification UI returns a sessionID, sending the first reply's
        // wtoken along with it. The spinner is shown and hidden around this request. Level "0"
        // succeeds and "2" opens the UI again. Any other level only shows a refusal toast and ends
        // the flow.
        LoginServerApi.getInstance().doAliJAQ2(this, info.getRiskToken(), phone, info.getWtoken(), sessionID, new NetResponseListener2<ZZCSecurityInfo>() {
            @Override
            public void onBefore(Request request, int id) {
                showLoadingView();
            }

            @Override
            public void onAfter(int id) {
                hideLoadingView();
            }

            @Override
            public void onSuccess(@NonNull ZZCSecurityInfo securityInfo) {
                securityInfo.setRiskToken(info.getRiskToken());
                String riskLevel = securityInfo.getRiskLevel();
                if ("0".equals(riskLevel)) {
                    onVerifySucceed(securityInfo, phone);
                } else if ("2".equals(riskLevel)) {
                    onVerifyUI(securityInfo, phone);
                } else {
                    ToastUtils.showShort(R.string.account_ali_security_refuge);
                }
            }

            @Override
            public void onError(String msg, Throwable throwable) {
                onVerifyFailed(msg);
            }
        });
    }

    protected void onVerifyUI(final ZZCSecurityInfo info, final String phone) {
        // A null info opens no UI.
        if (null == info) {
            return;
        }
        IActivityCallback callBack = new IActivityCallback() //监听Activity关闭和验证结果
        {
            @Override
            public void onNotifyBackPressed() {
            }

            @Override
            public void onResult(int code, Map<String, String> data) //验证结果
            {
                // Code 0 shows the default failure toast. Code 1 succeeds directly when data is
                // empty or has no sessionID; otherwise it runs doAliJAQ2 with that sessionID.
                // Other codes and back presses do nothing.
                switch (code) {
                    case 0:
                        onVerifyFailed(null);
                        break;

                    case 1:
                        if (null == data || data.isEmpty()) {
                            onVerifySucceed(info, phone);
                        } else {
                            String sessionID = data.get("sessionID");
                            if (!TextUtils.isEmpty(sessionID)) {
                                doAliJAQ2(info, phone, sessionID);
                            } else {
                                onVerifySucceed(info, phone);
                            }
                        }
                        break;
                }
            }
        };

        String appData = info.getCaptchaClientNeedInfo();
        VerifyType type = info.getCaptchaType();
        // Without client info the simple UI is used; otherwise the info goes in under the
        // "app_data" key.
        if (TextUtils.isEmpty(appData)) {
            VerifyActivity.startSimpleVerifyUI(this, type, "0335", null, callBack);
        } else {
            Map<String, String> withParams = new HashMap<>();
            withParams.put("app_data", appData);
            VerifyActivity.startVerifyUI(this, withParams, type, "0335", null, callBack);
        }
    }

    protected void onVerifySucceed(ZZCSecurityInfo securityInfo, String phone) {
        // Passes the result's risk token and session id on as the final step of verification.
        sendCaptcha(securityInfo.getRiskToken(), securityInfo.getSessionId(), phone);
    }

    protected void onVerifyFailed(String msg) {
        // A null or empty message falls back to the generic failure string.
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.showShort(R.string.account_ali_security_failed);
        } else {
            ToastUtils.showShort(msg);
        }
    }

    protected void sendCaptcha(String riskToken, String sessionId, String phone, String captchaCode, NetResponseListener2<Response<JsonElement>> listener) {
        // The five-argument overload sends no extra data parameters.
        sendCaptcha(riskToken, sessionId, phone, captchaCode, null, listener);
    }

    protected void sendCaptcha(String riskToken, String sessionId, String phone, String captchaCode, ArrayMap<String, String> dataParams, NetResponseListener2<Response<JsonElement>> listener) {
        LoginServerApi.getInstance().sendCaptcha(this, riskToken, sessionId, phone, captchaCode, dataParams, listener);
    }

    /**
     * 触摸事件处理，主要功能是轻触非输入区域，隐藏软键盘。
     *
     * @param ev 事件
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checks only on ACTION_DOWN, so the keyboard hides as a tap starts. The event is always
        // passed on to super, so the touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only a focused EditText qualifies. The hit test uses its parent's bounds (or its own when it
     * has no parent), so taps on siblings in the same container keep the keyboard open. Bounds are
     * strict, so a touch exactly on an edge counts as outside. Example: parent at (0,100), 300×50,
     * contains x in (0,300) and y in (100,150); a touch at y=160 returns true.
     */
    protected boolean isShouldHideKeyboard(View tv, MotionEvent event) {
        if ((null == tv || !(tv instanceof EditText))) {
            return false;
        }
        View v = (View) tv.getParent();
        if (null == v) {
            v = tv;
        }
        int[] leftTop = {0, 0};
        v.getLocationInWindow(leftTop);
        int left = leftTop[0], top = leftTop[1],
                bottom = top + v.getHeight(), right = left + v.getWidth();
        return !(event.getX() > left && event.getX() < right
                && event.getY() > top && event.getY() < bottom);
    }

    protected void loginByWechat(final ArrayMap<String, String> wxInfo) {
        // The request URL is saved in onBefore so that cookies from the reply can be synced for
        // it.
        LoginServerApi.getInstance().loginByWeChat(this, wxInfo, mWebLoginUrl, new NetResponseListener2<Response<JsonElement>>() {
            private HttpUrl mUrl;

            @Override
            public void onBefore(Request request, int id) {
                mUrl = request.url();
                showProgressDialog(getString(R.string.account_wechat_auth_ing));
            }

            @Override
            public void onAfter(int id) {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(@NonNull Response<JsonElement> response) {
                // Status 40000 shows the server message and starts phone binding with the same
                // WeChat info instead of logging in.
                if (response.getStatus() == 40000) {
                    ToastUtils.showShort(response.getMessage());
                    bindPhone(wxInfo);
                    return;
                }
                JsonElement jsonElement = response.getData();
                // Any other non-zero status, or missing or JSON-null data, shows the server
                // message through onError.
                if (response.getStatus() != 0
                        || null == jsonElement
                        || jsonElement.isJsonNull()) {
                    onError(response.getMessage(), null);
                    return;
                }
                try {
                    // Login goes ahead only if the data parses into an Account; a parse failure
                    // shows a fixed retry message.
                    Account account = new Gson().fromJson(jsonElement, Account.class);
                    account.setMessage(response.getMessage());
                    CookieUtil.synAccountCookies(account, mUrl);
                    onLogined(account);
                } catch (Exception e) {
                    onError("登录失败，请重试", null);
                }
            }

            @Override
            public void onError(String msg, Throwable throwable) {
                ToastUtils.showShort(msg);
            }
        });
    }

    protected NetResponseListener2<Response<JsonElement>> createNetResponseListenerForlogin(final ArrayMap<String, String> wxInfo) {
        // Handles replies exactly as loginByWechat does. When offline, however, onBefore shows no
        // dialog and saves no URL, so mUrl stays null for the cookie sync. A parse failure shows a
        // string resource.
        NetResponseListener2<Response<JsonElement>> listener = new NetResponseListener2<Response<JsonElement>>() {

            private HttpUrl mUrl;

            @Override
            public void onBefore(Request request, int id) {
                if (!NetworkUtils.isConnected(BaseLoginActivity.this)) {
                    return;
                }
                showProgressDialog(getString(R.string.account_wechat_auth_ing));
                mUrl = request.url();
            }

            @Override
            public void onAfter(int id) {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(@NonNull Response<JsonElement> response) {
                if (response.getStatus() == 40000) {
                    ToastUtils.showShort(response.getMessage());
                    bindPhone(wxInfo);
                    return;
                }
                JsonElement jsonElement = response.getData();
                if (response.getStatus() != 0
                        || null == jsonElement
                        || jsonElement.isJsonNull()) {
                    onError(response.getMessage(), null);
                    return;
                }
                try {
                    Account account = new Gson().fromJson(jsonElement, Account.class);
                    account.setMessage(response.getMessage());
                    CookieUtil.synAccountCookies(account, mUrl);
                    onLogined(account);
                } catch (Exception e) {
                    onError(BaseLoginActivity.this.getString(R.string.account_login_failed), null);
                }
            }

            @Override
            public void onError(String msg, Throwable throwable) {
                ToastUtils.showShort(msg);
            }
        };

        return listener;
    }

    protected void bindPhone(ArrayMap<String, String> wxInfo) {
        String wxInfoString = null;
        // Info is serialized to JSON only when non-empty; otherwise BindPhoneActivity receives
        // null.
        if (null != wxInfo && !wxInfo.isEmpty()) {
            wxInfoString = new Gson().toJson(wxInfo);
        }
        Intent intent = BindPhoneActivity.getIntent(this, mWebLoginUrl, wxInfoString);
        // Subclasses can match request code 1010 in onActivityResult.
        startActivityForResult(intent, 1010);
    }

    protected void doWeChatAuthByMiniProgram() {
        // Opens the phone verification page of the mini program. A non-empty error string from the
        // launcher is shown as a long toast.
        String errorMessage = LaunchMiniProgramUtil.launchMiniProgram(BaseLoginActivity.this, "YOUR_WECHAT_MINI_PROGRAM_ID", "pages/verify/phone/verifyPhone?channel=dralabexMap", 0);
        if (!TextUtils.isEmpty(errorMessage)) {
            ToastUtils.showLong(errorMessage);
        }
    }

    protected void loginByWeChatMiniProgram(String code) {
        // The listener is given null WeChat info, so a 40000 reply starts bindPhone with nothing
        // to pass on.
        LoginServerApi.getInstance().loginByWeChatMiniProgram(this, code, mWebLoginUrl, createNetResponseListenerForlogin(null));
    }
}
