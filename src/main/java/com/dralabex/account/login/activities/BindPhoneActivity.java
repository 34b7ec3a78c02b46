/*
 * Collects a phone number to bind to the login info passed in the "login_wx_info" extra, checks it
 * against the chosen region's pattern and moves on to the captcha screen. onBeforSetContentView
 * parses that extra into mWxInfo before the layout exists, then init wires the views and asks for
 * region data, which comes back through updatePhoneCodeInfo. A confirm click runs checkPhoneRE and
 * goNext. goNext either reuses a still-running countdown from CaptchaHistory or calls doJAQ. The
 * sendCaptcha override opens SendCaptchaActivity on status 0, or on status 40001 shows a reminder
 * dialog whose negative button returns the number to the caller.
 */
package com.dralabex.account.login.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;

import cn.dreamtobe.kpswitch.IPanelHeightTarget;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dralabex.account.R;
import com.dralabex.account.login.CaptchaHistory;
import com.dralabex.account.login.base.BaseLoginActivity;
import com.dralabex.account.login.customView.AlertDialog;
import com.dralabex.account.login.customView.XScrollView;
import com.dralabex.account.login.network.NetResponseListener2;
import com.dralabex.account.login.network.Response;
import com.dralabex.account.login.phoneCode.PhoneCode;
import com.dralabex.account.login.phoneCode.PhoneCodeInfo;
import com.dralabex.account.login.security.ZZCSecurityInfo;
import com.dralabex.account.login.security.ZZCSecuritySwitch;
import com.dralabex.account.login.utils.AppBarHelper;
import com.dralabex.account.login.utils.ToastUtils;
import com.dralabex.module.common.sharepreference.AppSp;
import com.dralabex.module.common.utils.SizeUtils;

import okhttp3.Request;

/**
 * Registers itself as the phone field's focus and text listener, and as the click listener for the
 * confirm button, region row, delete icon and reminder dialog buttons, so all of these end up in
 * the methods below.
 */
public class BindPhoneActivity extends BaseLoginActivity implements View.OnFocusChangeListener, TextWatcher {
    private TextView mBtnConfirm;
    private TextView mTvRegion;
    private TextView mTvPhneCode;
    private EditText mEtPhone;
    private ImageView mIvDeletePhone;
    private View mLinePhone;
    private TextView mTvPhoneErrorTip;

    /**
     * Built on the first focus of the phone field and reused after that.
     */
    private ObjectAnimator mLineAnimator;
    private IPanelHeightTarget mKPSPLayout;

    /**
     * Created by showKindlyReminder on first need; its buttons are handled in the last branch of
     * onClick.
     */
    private AlertDialog mReminderDialog;

    private TextView mTvTitle;

    private XScrollView mScrollView;
    /**
     * Parsed from the "login_wx_info" extra and null when the extra is absent. Its
     * "access_info_openid" is compared against CaptchaHistory and sent as "exclude_open_id".
     */
    private ArrayMap<String, String> mWxInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_bind_phone);
    }

    @Override
    protected boolean onCreateCommonAppBar() {
        return true;
    }

    @Override
    protected void onToolbarCreated(Toolbar toolbar) {
        super.onToolbarCreated(toolbar);
        AppBarHelper.CustomToolBarHelper toolBarHelper = mAppBarHelper.createDefaultCustomToolBar();
        // The toolbar title starts fully transparent; the scroll listener in init switches between
        // it and the in-page title.
        toolBarHelper.setTitle(R.string.account_login_title_bind, 0.0f);
        TextView centerView = (TextView) toolBarHelper.getCenterView();
        centerView.setTypeface(Typeface.DEFAULT_BOLD);
        // Hides the default left button; the close image on the right calls onBackPressed instead.
        toolBarHelper.setDisplayLeft(false);
        ImageView btnClose = mAppBarHelper.createImageView();
        btnClose.setImageResource(R.drawable.account_selector_icon_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolBarHelper.setRightView(btnClose);
    }

    @Override
    protected void onBeforSetContentView() {
        super.onBeforSetContentView();
        Intent intent = getIntent();
        // Runs before the layout is set, so mWxInfo is ready before init and any click. If the
        // extra is present but null, Gson's fromJson returns null and mWxInfo stays null.
        if (intent.hasExtra("login_wx_info")) {
            String wxInfo = intent.getStringExtra("login_wx_info");
            mWxInfo = (new Gson()).fromJson(wxInfo, new TypeToken<ArrayMap<String, String>>() {
            }.getType());
        }
    }

    @Override
    protected void onAfterSetContentView() {
        super.onAfterSetContentView();
        init();
    }

    private void init() {
        mIvLoading = findViewById(R.id.iv_loading);
        mBtnConfirm = findViewById(R.id.btn_confirm);
        // Stays disabled until afterTextChanged sees at least one character.
        mBtnConfirm.setEnabled(false);
        mBtnConfirm.setText(R.string.account_login_next_step);
        mBtnConfirm.setOnClickListener(this);

        findViewById(R.id.vg_phone_code).setOnClickListener(this);
        mTvRegion = findViewById(R.id.tv_region);
        mTvPhneCode = findViewById(R.id.tv_phone_code);

        mIvDeletePhone = findViewById(R.id.iv_delete_phone);
        mIvDeletePhone.setOnClickListener(this);

        mEtPhone = findViewById(R.id.et_phone);
        mEtPhone.setOnFocusChangeListener(this);
        mEtPhone.addTextChangedListener(this);
        mLinePhone = findViewById(R.id.line_phone);
        mTvPhoneErrorTip = findViewById(R.id.tv_phone_error_tip);

        mTvTitle = findViewById(R.id.tv_title);
        mScrollView = findViewById(R.id.XScrollView);
        mScrollView.setOnScrollChangeListener(new XScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(XScrollView v, int x, int y, int oldx, int oldy) {
                // Once the content is scrolled past 20 dp, converted to pixels, the large in-page
                // title is hidden and the toolbar title is shown at full alpha. Scrolling back
                // under the threshold reverses both.
                if (y > SizeUtils.dp2px(BindPhoneActivity.this, 20.0f)) {
                    mTvTitle.setVisibility(View.INVISIBLE);
                    mAppBarHelper.getCustomToolBarHelper().getCenterView().setAlpha(1.0f);
                } else {
                    mTvTitle.setVisibility(View.VISIBLE);
                    mAppBarHelper.getCustomToolBarHelper().getCenterView().setAlpha(0.0f);
                }
            }
        });

        mKPSPLayout = (IPanelHeightTarget) findViewById(R.id.KPSPLayout);
        KeyboardUtil.attach(this, mKPSPLayout, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean isShowing) {
                if (isShowing) {
                    // Integer.MAX_VALUE asks for the bottom-most position, keeping the field and
                    // the confirm button above the keyboard.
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
        // A null info object leaves the region and number fields untouched.
        if (phoneCodeInfo != null) {
            // The default code is used when no number was saved.
            String phoneCode = "86";
            String phone = null;
            String phoneInfo = AppSp.getString("login_phone", null);
            if (!TextUtils.isEmpty(phoneInfo)) {
                // The saved value has the form code-number. The limit of 2 splits only at the
                // first hyphen, so "86-12345" gives code "86" and number "12345".
                String[] split = phoneInfo.split("-", 2);
                phoneCode = split[0];
                phone = split[1];
            }

            // The code string is the map key; if it is not in the map, nothing is shown and
            // mPhoneCode stays null, which makes confirm clicks do nothing.
            mPhoneCode = (PhoneCode) phoneCodeInfo.getPhoneCodes().get(phoneCode);
            if (mPhoneCode != null) {
                String finalPhoneCode = phoneCode;
                String finalPhone = phone;
                // Views are only touched inside runOnUiThread, so this callback may arrive on any
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTvPhneCode.setText(getString(R.string.account_phone_code, finalPhoneCode));
                        mTvRegion.setText(mPhoneCode.getCnName());
                        if (!TextUtils.isEmpty(finalPhone)) {
                            // setText fires afterTextChanged, which enables confirm and shows the
                            // delete icon; the selection puts the cursor at the end.
                            mEtPhone.setText(finalPhone);
                            mEtPhone.setSelection(finalPhone.length());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            // Clicks are ignored until a region has been loaded or picked.
            if (mPhoneCode == null) return;
            // The region code and the trimmed input are joined through the account_phone_format
            // resource. That combined string is what the pattern must match and what is carried to
            // the next steps.
            String phone = getString(R.string.account_phone_format, mPhoneCode.getCode(), mEtPhone.getText().toString().trim());
            if (checkPhoneRE(phone)) {
                goNext(phone);
            }
        } else if (id == R.id.vg_phone_code) {
            choosePhoneCode();
        } else if (id == R.id.iv_delete_phone) {
            mEtPhone.setText(null);
            v.setVisibility(View.GONE);
        } else {
            // Any other click can only come from the reminder dialog buttons, which were
            // registered with this activity as listener.
            if (mReminderDialog != null) {
                if (v == mReminderDialog.getPositiveView()) {
                    mReminderDialog.dismiss();
                } else if (v == mReminderDialog.getNegativeView()) {
                    // The negative button returns the region code and the trimmed number with
                    // RESULT_OK, then closes this screen.
                    mReminderDialog.dismiss();
                    if (mPhoneCode != null) {
                        setResult(Activity.RESULT_OK, new Intent()
                                .putExtra("login_phone_code", mPhoneCode.getCode())
                                .putExtra("login_phone", mEtPhone.getText().toString().trim()));
                    }
                    onBackPressed();
                }
            }
        }
    }


    private boolean checkPhoneRE(String phone) {
        String re = mPhoneCode.getRegular();
        // An empty or missing pattern accepts any number.
        if (TextUtils.isEmpty(re)) return true;

        boolean isValid;
        int end = re.length() - 1;
        // Strip surrounding slashes from a "/pattern/" style regex
        if (re.indexOf('/') == 0 && re.lastIndexOf('/') == end) {
            re = re.substring(1, end);
        }
        // String.matches needs the whole string to match, not just part of it.
        isValid = phone.matches(re);

        if (!isValid) {
            mTvPhoneErrorTip.setText(R.string.account_login_phone_error);
            mTvPhoneErrorTip.setVisibility(View.VISIBLE);
            // The underline is disabled while the error shows; the next edit re-enables it in
            // afterTextChanged.
            mLinePhone.setEnabled(false);
        } else {
            mTvPhoneErrorTip.setVisibility(View.INVISIBLE);
            mLinePhone.setEnabled(true);
        }
        return isValid;
    }

    private void goNext(String phone) {
        // When a running countdown is reused, doJAQ is skipped.
        if (checkCaptchaHistory(phone)) return;
        doJAQ(phone);
    }

    @Override
    protected void doZZCAQ(ZZCSecuritySwitch securitySwitch, String phone) {
        super.doZZCAQ(securitySwitch, phone);
    }

    @Override
    protected void onGraphicCaptchaChecked(String graphicCapthca, String token, String phone) {
        super.onGraphicCaptchaChecked(graphicCapthca, token, phone);
    }

    @Override
    protected void onVerifyUI(ZZCSecurityInfo securityInfo, String phone) {
        super.onVerifyUI(securityInfo, phone);
    }

    @Override
    protected void onVerifySucceed(ZZCSecurityInfo securityInfo, String verifyInfo) {
        super.onVerifySucceed(securityInfo, verifyInfo);
    }

    /**
     * Returns true only when it has opened the captcha screen itself.
     */
    private boolean checkCaptchaHistory(String phone) {
        CaptchaHistory history = CaptchaHistory.get();
        if (history != null && !TextUtils.isEmpty(history.wxInfo)) {
            ArrayMap<String, String> wxInfo = (new Gson()).fromJson(history.wxInfo, new TypeToken<ArrayMap<String, String>>() {
            }.getType());
            // Both maps must be non-empty and have the same openid, so a countdown started for
            // other login info is not reused.
            if (wxInfo != null && !wxInfo.isEmpty() && mWxInfo != null && !mWxInfo.isEmpty()
                    && TextUtils.equals(wxInfo.get("access_info_openid"), mWxInfo.get("access_info_openid"))) {
                // Milliseconds left. With timestamp 100000, countdown 60 and now 130000, that is
                // 100000 + 60000 - 130000 = 30000.
                long countdown = history.timestamp + history.countdown * 1000L - System.currentTimeMillis();
                // The number and the type must match what sendCaptcha sends ("41"), and more than
                // 2 seconds must remain.
                if (TextUtils.equals(history.phone, phone) && TextUtils.equals("41", history.type) && countdown > 2000) {
                    // Integer division truncates, so 30000 ms passes 30 and 2500 ms would pass 2.
                    startActivity(SendCaptchaActivity.getIntentForBind(this, mWebLoginUrl, mPhoneCode, phone,
                            countdown / 1000, getIntent().getStringExtra("login_wx_info"),
                            history.sessionID, history.riskToken));
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void sendCaptcha(String riskToken, String traceID, String phone) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("account_type", "4");
        if (mWxInfo != null && !mWxInfo.isEmpty()) {
            params.put("exclude_open_id", mWxInfo.get("access_info_openid"));
        }

        // The same "41" type that checkCaptchaHistory later compares against.
        sendCaptcha(riskToken, traceID, phone, "41", params, new NetResponseListener2<Response<JsonElement>>() {
            @Override
            public void onBefore(Request request, int id) {
                showLoadingView();
            }

            @Override
            public void onAfter(int id) {
                hideLoadingView();
            }

            @Override
            public void onSuccess(Response<JsonElement> response) {
                // Status 40001 shows the reminder dialog instead of moving on.
                if (response.getStatus() == 40001) {
                    showKindlyReminder();
                } else if (response.getStatus() == 0) {
                    // Falls back to 60 seconds when data is not an object. A missing "mintime" or
                    // a value that is not a number throws, and the empty catch keeps the 60.
                    long countdown = 60;
                    try {
                        JsonElement data = response.getData();
                        if (data != null && data.isJsonObject()) {
                            countdown = data.getAsJsonObject().get("mintime").getAsLong();
                        }
                    } catch (Exception e) {
                    }
                    // traceID fills the slot that checkCaptchaHistory fills with
                    // history.sessionID.
                    startActivity(SendCaptchaActivity.getIntentForBind(BindPhoneActivity.this, mWebLoginUrl, mPhoneCode, phone,
                            countdown, getIntent().getStringExtra("login_wx_info"), traceID, riskToken));
                } else {
                    // Any other status goes through onError, which shows the server message as a
                    // toast.
                    onError(response.getMessage(), null);
                }
            }

            @Override
            public void onError(String message, Throwable throwable) {
                ToastUtils.showShort(message);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The underline's selected state follows focus; only gaining focus plays the animation.
        mLinePhone.setSelected(hasFocus);
        if (hasFocus && !isFinishing()) {
            if (mLineAnimator == null) {
                // Grows the underline horizontally from 0 to full width in 300 ms.
                mLineAnimator = ObjectAnimator.ofFloat(mLinePhone, "scaleX", 0.0f, 1.0f).setDuration(300);
            }
            // A focus change during a running animation does not restart it.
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
        // Confirm and the delete icon follow whether the field has any text.
        if (s.length() > 0) {
            mBtnConfirm.setEnabled(true);
            mIvDeletePhone.setVisibility(View.VISIBLE);
        } else {
            mBtnConfirm.setEnabled(false);
            mIvDeletePhone.setVisibility(View.GONE);
        }
        // Any edit clears an error shown by checkPhoneRE.
        mLinePhone.setEnabled(true);
        mTvPhoneErrorTip.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPicked(int position, PhoneCode phoneCode) {
        super.onPicked(position, phoneCode);
        // Shows the picked code and region name after the base class has handled the pick.
        mTvPhneCode.setText(getString(R.string.account_phone_code, phoneCode.getCode()));
        mTvRegion.setText(phoneCode.getCnName());
    }

    private void showKindlyReminder() {
        if (mReminderDialog == null) {
            mReminderDialog = new AlertDialog(this)
                    .setTitle(getString(R.string.account_login_kindly_reminder), Gravity.CENTER, null, false)
                    .setMessage(getString(R.string.account_bing_reminder_message))
                    .setPositiveButton(getString(R.string.account_bing_reminder_btn_positive), this)
                    .setNegativeButton(getString(R.string.account_bing_reminder_btn_negative), this);
        }
        // Shows the dialog only when it is not already visible and the activity is not finishing.
        if (!mReminderDialog.isShowing() && !isFinishing()) {
            mReminderDialog.show();
        }
    }

    /**
     * Builds the launch intent. The URL is added only when non-empty. wxInfo is always put, even
     * if null, and is read back in onBeforSetContentView.
     */
    public static Intent getIntent(Context context, String webLoginUrl, String wxInfo) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        if (!TextUtils.isEmpty(webLoginUrl)) {
            intent.putExtra("login_web_url", webLoginUrl);
        }
        intent.putExtra("login_wx_info", wxInfo);
        return intent;
    }
}
