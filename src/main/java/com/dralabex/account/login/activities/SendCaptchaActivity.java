/*
 * Lets the user enter an SMS verification code sent to a phone number, either to log in (type
 * "40") or to bind that phone to a WeChat identity (type "41"). Launch data is built by the static
 * factory methods and read into fields in onBeforSetContentView, before the layout exists;
 * onAfterSetContentView then binds the views and starts the resend countdown. The resend button
 * calls sendCaptcha, and a successful resend restarts the countdown with the server's interval. A
 * completed code in CaptchaLayout triggers OnInputFinished, which submits a login or bind request
 * depending on mTypeCode. Every countdown start is saved to CaptchaHistory, and back press for
 * either known type goes through a confirmation dialog.
 */
package com.dralabex.account.login.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dralabex.account.R;
import com.dralabex.account.login.CaptChaTimer;
import com.dralabex.account.login.CaptchaHistory;
import com.dralabex.account.login.CaptchaLayout;
import com.dralabex.account.login.LoginServerApi;
import com.dralabex.account.login.account.Account;
import com.dralabex.account.login.base.BaseLoginActivity;
import com.dralabex.account.login.customView.AlertDialog;
import com.dralabex.account.login.network.NetResponseListener2;
import com.dralabex.account.login.network.Response;
import com.dralabex.account.login.phoneCode.PhoneCode;
import com.dralabex.account.login.utils.AppBarHelper;
import com.dralabex.account.login.utils.CookieUtil;
import com.dralabex.account.login.utils.ToastUtils;
import com.dralabex.account.login.utils.Utils;
import com.dralabex.module.common.sharepreference.AppSp;
import com.dralabex.module.common.utils.SizeUtils;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * 验证码发送页面
 *
 */

public class SendCaptchaActivity extends BaseLoginActivity implements CaptchaLayout.OnInputListener {

    /**
     * Type sent for captcha login; in OnInputFinished it routes the entered code to
     * loginByPhoneCaptcha, and it picks the login reminder text.
     */
    public static final String TYPE_SEND_CAPTCHA_LOGIN = "40"; //验证码登录

    /**
     * Bind type; sendCaptcha adds account_type and exclude_open_id extras for it, and
     * OnInputFinished routes it to bindPhoneAndWechat.
     */
    public static final String TYPE_SEND_CAPTCHA_BIND = "41"; //绑定手机号

    public static final String PARAM_SEND_CAPTCHA_TYPE = "send_captcha_type";

    /**
     * Intent key for the initial countdown in seconds; onBeforSetContentView ignores values of
     * zero or below.
     */
    public static final String PARAM_SEND_CAPTCHA_COUNTDOWN = "send_captcha_countdown";

    private CaptchaLayout mCaptchaLayout;

    private TextView mTvSend;

    private TextView mTvError;

    private TextView mTvTip;

    private CaptChaTimer mCaptChaTimer;

    private String mPhone;

    /**
     * Read from the Intent; with a value other than the two TYPE constants, OnInputFinished sends
     * no request and back press skips the reminder dialog.
     */
    private String mTypeCode;

    /**
     * Passed unchanged with every resend and stored in each CaptchaHistory entry, like mSessionId.
     */
    private String mRiskToken;

    private String mSessionId;

    /**
     * Seconds for the next countdown: 60 by default, replaced by a positive Intent extra, and
     * later by the server's "mintime" after a resend.
     */
    private long mCountdown = 60;

    /**
     * Set when the activity object is constructed; finishWhenStayTooLong measures the page's age
     * from this value.
     */
    private long mOnCreateTime = System.currentTimeMillis();

    /**
     * WeChat fields parsed from the "login_wx_info" JSON; stays null when that extra is absent,
     * and is sent with the bind request.
     */
    private ArrayMap<String, String> mWxInfo;

    /**
     * Built on the first back press that needs it and reused afterwards.
     */
    private AlertDialog mReminderDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_send_captcha);
    }

    @Override
    protected boolean onCreateCommonAppBar() {
        return true;
    }

    @Override
    protected void onToolbarCreated(Toolbar appBar) {
        super.onToolbarCreated(appBar);
        AppBarHelper.CustomToolBarHelper customToolBarHelper = mAppBarHelper.createDefaultCustomToolBar();
        customToolBarHelper.setTitle(R.string.account_captcha_input);
        Typeface boldFont = Typeface.DEFAULT_BOLD;
        ((TextView) customToolBarHelper.getCenterView()).setTypeface(boldFont);
    }

    /**
     * Runs before the layout is set, so these fields are ready when init reads mPhone and
     * mCountdown.
     */
    @Override
    protected void onBeforSetContentView() {
        super.onBeforSetContentView();
        //验证码页面数据
        Intent intent = getIntent();
        mPhone = intent.getStringExtra("login_phone");
        //验证码类型
        mTypeCode = intent.getStringExtra(PARAM_SEND_CAPTCHA_TYPE);
        //session id和risk token集合
        mSessionId = intent.getStringExtra("security_session_id");
        mRiskToken = intent.getStringExtra("security_risk_token");
        //倒数计时秒数
        long countdown = intent.getLongExtra(PARAM_SEND_CAPTCHA_COUNTDOWN, mCountdown);
        // Example: an extra of 90 gives a 90 second countdown, while 0 or a missing extra leaves
        // the default 60.
        if (countdown > 0) {
            mCountdown = countdown;
        }
        if (intent.hasExtra("login_wx_info")) {
            String wxInfo = intent.getStringExtra("login_wx_info");
            // The TypeToken keeps the generic type, so Gson builds an ArrayMap of String to String
            // instead of a plain map.
            mWxInfo = new Gson().fromJson(wxInfo, new TypeToken<ArrayMap<String, String>>() {
            }.getType());
        }
    }

    @Override
    protected void onAfterSetContentView() {
        super.onAfterSetContentView();
        init();
    }

    @Override
    protected boolean isShouldHideKeyboard(View v, MotionEvent ev) {
        return false;
    }

    @Override
    protected void onResume() {
        // Checked on every resume so a page reopened after a long absence closes itself.
        super.onResume();
        finishWhenStayTooLong();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A second check runs once, one second after pausing, through the captcha layout's message
        // queue.
        mCaptchaLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishWhenStayTooLong();
            }
        }, 1000);
    }

    private void finishWhenStayTooLong() {
        long current = System.currentTimeMillis();
        long stayTime = current - mOnCreateTime;
        // 3000 * 1000 ms is 3,000,000 ms, i.e. 50 minutes after the activity was created.
        if (stayTime > 3000 * 1000) {
            finish();
        }
    }

    /**
     * Binds the views, shows the target phone and starts the first countdown; that start also
     * writes a CaptchaHistory entry.
     */
    private void init() {
        mTvSend = findViewById(R.id.tv_send);
        mTvSend.setOnClickListener(this);
        mTvTip = findViewById(R.id.tv_tip);

        mTvTip.setText(getString(R.string.account_captcha_to, mPhone));

        mTvError = findViewById(R.id.tv_error);
        mCaptchaLayout = findViewById(R.id.CaptchaLayout);
        mCaptchaLayout.setOnInputListener(this);

        mTvTip.setText(getString(R.string.account_captcha_to, mPhone));
        startCaptChaTimer(mCountdown);
    }

    /**
     * 发送验证码
     */
    private void sendCaptcha() {

        // Handles the result of a resend request.
        NetResponseListener2 listener = new NetResponseListener2<Response<JsonElement>>() {
            @Override
            public void onSuccess(Response<JsonElement> response) {
                int status = response.getStatus();
                // Statuses 50000 and 50001 show the message through onError and close the page;
                // other non-zero statuses only toast and re-enable the resend button.
                if (status == 50000 || status == 50001) {
                    onError(response.getMessage(), null);
                    finish();
                    return;
                }
                if (response.getStatus() == 0) {
                    try {
                        JsonElement ele = response.getData();
                        if (ele != null && ele.isJsonObject()) {
                            JsonObject obj = ele.getAsJsonObject();
                            // The server may supply a new interval in "mintime", e.g. 120 makes
                            // the next countdown 120 seconds; if the field is missing or not a
                            // number the exception is swallowed and the previous mCountdown is
                            // kept.
                            mCountdown = obj.get("mintime").getAsLong();
                        }
                    } catch (Exception e) {
                    }
                    // Reopens the keyboard on the focused view so the new code can be typed
                    // straight away.
                    View focusView = getCurrentFocus();
                    if (focusView != null) {
                        KeyboardUtil.showKeyboard(focusView);
                    }
                    startCaptChaTimer(mCountdown);
                    return;
                }
                onError(response.getMessage(), null);
            }

            @Override
            public void onError(String error, Throwable e) {
                ToastUtils.showShort(error);
                // onError is also reached for non-zero business statuses, so the button always
                // becomes usable again after a failed resend.
                mTvSend.setText(R.string.account_captcha_resend);
                mTvSend.setEnabled(true);
            }
        };
        // Binding sends account_type "4" and, when WeChat info is present, its openid as
        // exclude_open_id; all other types use the overload without extras.
        if (TYPE_SEND_CAPTCHA_BIND.equals(mTypeCode)) {
            ArrayMap<String, String> extra = new ArrayMap<>();
            extra.put("account_type", "4");
            if (mWxInfo != null && !mWxInfo.isEmpty()) {
                extra.put("exclude_open_id", mWxInfo.get("access_info_openid"));
            }
            sendCaptcha(mRiskToken, mSessionId, mPhone, mTypeCode, extra, listener);
        } else {
            sendCaptcha(mRiskToken, mSessionId, mPhone, mTypeCode, listener);
        }
    }

    /**
     * 开始计时
     *
     * @param seconds 秒
     */
    private void startCaptChaTimer(final long seconds) {
        // The timer and its callback are created once and reused; each later call only resets the
        // seconds and restarts it.
        if (mCaptChaTimer == null) {
            mCaptChaTimer = new CaptChaTimer();
            mCaptChaTimer.setOnCaptChaCallback(new CaptChaTimer.OnCaptChaCallback() {
                @Override
                public void onStart() {
                    // 开始
                    mTvSend.setText(getString(R.string.account_captcha_waiting, String.valueOf(mCountdown)));
                    // The label shows mCountdown, which equals the seconds argument in every call
                    // made from this class.
                    mTvSend.setEnabled(false);
                }

                @Override
                public void onEnd() {
                    // 结束
                    mTvSend.setText(R.string.account_captcha_resend);
                    mTvSend.setEnabled(true);
                }

                @Override
                public void onProgress(long seconds) {
                    // 剩余{seconds}秒（进行时）
                    mTvSend.setText(getString(R.string.account_captcha_waiting, String.valueOf(seconds)));
                }
            });
        }
        //记录计时
        CaptchaHistory history = new CaptchaHistory(mPhone, mTypeCode, mSessionId, mRiskToken, seconds, System.currentTimeMillis());
        if (getIntent().hasExtra("login_wx_info")) {
            // The WeChat JSON is stored as the raw string received in the Intent.
            history.setWxInfo(getIntent().getStringExtra("login_wx_info"));
        }
        CaptchaHistory.save(history);
        // Seconds must be set before startTimer so the new run uses the new length.
        mCaptChaTimer.setSeconds(seconds);
        mCaptChaTimer.startTimer();
    }

    @Override
    public void onClick(View v) {
        // A resend first clears any partly entered code.
        if (v.getId() == R.id.tv_send) {
            //发送验证码
            mCaptchaLayout.clear();
            sendCaptcha();
            return;
        }
        // The other clicks come from the reminder dialog, which was given this activity as the
        // listener for both buttons.
        if (mReminderDialog != null) {
            if (v == mReminderDialog.getPositiveView()) {
                mReminderDialog.dismiss();
                // Calls the superclass directly, bypassing this class's onBackPressed so the
                // reminder is not shown again.
                super.onBackPressed();
            } else if (v == mReminderDialog.getNegativeView()) {
                mReminderDialog.dismiss();
                final View focusView = getCurrentFocus();
                if (focusView != null) {
                    // The keyboard is reopened 200 ms later through the focused view's queue.
                    focusView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtil.showKeyboard(focusView);
                        }
                    }, 200);
                }
            }
        }
    }


    @Override
    public void OnInputChanged(Editable[] editables, boolean isFinish) {
        // Any edit hides the error from an earlier wrong code; INVISIBLE keeps its layout space so
        // the page does not shift.
        mTvError.setVisibility(View.INVISIBLE);
    }

    @Override
    public void OnInputFinished(String content) {
        // Handles the login or bind response for the entered code.
        NetResponseListener2 listener = new NetResponseListener2<Response<JsonElement>>() {

            private HttpUrl mUrl;

            @Override
            public void onBefore(Request request, int id) {
                showProgressDialog(getString(R.string.account_logining));
                // Keeps the request URL so account cookies can be synced for that address after a
                // successful response.
                mUrl = request.url();
            }

            @Override
            public void onAfter(int id) {
                hideProgressDialog();
                final View focusView = getCurrentFocus();
                if (focusView != null) {
                    focusView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtil.showKeyboard(focusView);
                        }
                    }, 200);
                }
            }

            @Override
            public void onSuccess(Response<JsonElement> response) {
                int status = response.getStatus();
                // Statuses 100 and 101 mean a wrong code: the input is cleared and the message is
                // shown inline instead of as a toast.
                if (status == 100 || status == 101) {
                    //验证码错误
                    mCaptchaLayout.clear();
                    mTvError.setText(response.getMessage());
                    mTvError.setVisibility(View.VISIBLE);
                    return;
                }

                JsonElement ele = response.getData();
                // Any other non-zero status, or a missing or JSON-null data field, is treated as
                // failure.
                if (response.getStatus() != 0 || ele == null || ele.isJsonNull()) {
                    onError(response.getMessage(), null);
                    return;
                }
                try {
                    // Cookies are synced before onLogined, and the phone is saved only after
                    // onLogined returns; an exception at any of these steps shows the generic
                    // login failure.
                    Account account = new Gson().fromJson(ele, Account.class);
                    account.setMessage(response.getMessage());
                    CookieUtil.synAccountCookies(account, mUrl);
                    //登录成功
                    onLogined(account);
                    AppSp.putString("login_phone", mPhone);
                } catch (Exception e) {
                    onError(Utils.getContext().getString(R.string.account_login_failed), null);
                }
                if (TYPE_SEND_CAPTCHA_LOGIN.equals(mTypeCode)) {
                } else if (TYPE_SEND_CAPTCHA_BIND.equals(mTypeCode)) {
                }
            }

            @Override
            public void onError(String error, Throwable e) {
                // Clears the entered code and toasts the error, falling back to the generic
                // failure text when it is empty.
                mCaptchaLayout.clear();
                ToastUtils.showShort(TextUtils.isEmpty(error) ? Utils.getContext().getString(R.string.account_login_failed) : error);
            }
        };
        // The entered code goes to the request together with mWebLoginUrl, which the shown code
        // does not assign in this class.
        if (TYPE_SEND_CAPTCHA_LOGIN.equals(mTypeCode)) {
            //验证码登录
            LoginServerApi.getInstance().loginByPhoneCaptcha(this, mPhone, content, mWebLoginUrl, listener);
        } else if (TYPE_SEND_CAPTCHA_BIND.equals(mTypeCode)) {
            //绑定手机号
            LoginServerApi.getInstance().bindPhoneAndWechat(this, mPhone, content, TYPE_SEND_CAPTCHA_BIND, mWebLoginUrl, mWxInfo, listener);
        }
    }

    /**
     * Returns true when the dialog has taken over the back press, even if it is already showing;
     * returns false only when the type has no reminder text, so normal back navigation proceeds.
     */
    private boolean showKindlyReminder() {
        if (mReminderDialog == null) {
            String content = null;
            if (TYPE_SEND_CAPTCHA_LOGIN.equals(mTypeCode)) {
                content = getString(R.string.account_captcha_reminder_message_login);
            } else if (TYPE_SEND_CAPTCHA_BIND.equals(mTypeCode)) {
                content = getString(R.string.account_captcha_reminder_message_bind);
            }
            if (TextUtils.isEmpty(content)) {
                return false;
            }
            mReminderDialog = new AlertDialog(this);
            mReminderDialog.setTitle(null);
            // Message padding is 6 dp horizontally and 30 dp vertically around text of size 16.
            int paddingH = SizeUtils.dp2px(this, 6);
            int paddingV = SizeUtils.dp2px(this, 30f);
            mReminderDialog.setMessage(content, Gravity.CENTER, 16, ContextCompat.getColor(this, R.color.textColor_28), new Rect(paddingH, paddingV, paddingH, paddingV)).setPositiveButton(getString(R.string.account_sure_tips), this).setNegativeButton(getString(R.string.account_cancel_tips), this);
        }
        // Not shown again while already visible or while the activity is finishing.
        if (!mReminderDialog.isShowing() && !isFinishing()) {
            mReminderDialog.show();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!showKindlyReminder()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mCaptChaTimer != null) {
            // The callback is detached before stopping, so nothing the timer reports afterwards
            // reaches this activity's views.
            mCaptChaTimer.setOnCaptChaCallback(null);
            mCaptChaTimer.stopTimer();
        }
        super.onDestroy();
    }

    /**
     * 生成验证码登录页面的Intent
     *
     * @param from              来源，来自H5需要额外传入webUrl
     * @param phoneCode         电话编码
     * @param phoneNumber       电话号码
     * @param countdownSeconds  倒数计数
     * @param sessionId         session id
     * @param riskToken         risk token
     * @return intent
     */
    public static Intent getIntentForLogin(Context context, String from, PhoneCode phoneCode,
                                           String phoneNumber, long countdownSeconds,
                                           String sessionId, String riskToken) {
        // Builds a login-type launch Intent with the given countdown, session id and risk token.
        return getIntent(context, from, phoneCode, phoneNumber,
                TYPE_SEND_CAPTCHA_LOGIN, countdownSeconds, sessionId, riskToken);
    }

    /**
     * 生成微信绑定页面手机号绑定页面的Intent
     *
     * @param from             来源，来自H5需要额外传入webUrl
     * @param phoneCode        电话编码
     * @param phoneNumber      电话号码
     * @param countdownSeconds 倒数计数
     * @param wxJson           微信json值
     * @param sessionId        session id
     * @param riskToken        risk token
     * @return intent
     */
    public static Intent getIntentForBind(Context context, String from, PhoneCode phoneCode,
                                          String phoneNumber, long countdownSeconds, String wxJson,
                                          String sessionId, String riskToken) {
        // Adds the raw WeChat JSON under "login_wx_info", the key onBeforSetContentView and
        // startCaptChaTimer check for.
        return getIntent(context, from, phoneCode, phoneNumber, TYPE_SEND_CAPTCHA_BIND,
                countdownSeconds, sessionId, riskToken)
                .putExtra("login_wx_info", wxJson);
    }

    /**
     * 生成intent
     */
    private static Intent getIntent(Context context, String from, PhoneCode phoneCode, String phoneNumber,
                                    String loginType, long countdownSeconds,
                                    String sessionId, String riskToken) {
        Intent intent = new Intent(context, SendCaptchaActivity.class);
        // The web URL extra is added only when non-empty.
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra("login_web_url", from);
        }
        intent.putExtra("login_phone", phoneNumber);
        intent.putExtra("login_phone_code", phoneCode);
        intent.putExtra(PARAM_SEND_CAPTCHA_TYPE, loginType);
        intent.putExtra(PARAM_SEND_CAPTCHA_COUNTDOWN, countdownSeconds);
        intent.putExtra("security_session_id", sessionId);
        intent.putExtra("security_risk_token", riskToken);
        return intent;
    }
}
