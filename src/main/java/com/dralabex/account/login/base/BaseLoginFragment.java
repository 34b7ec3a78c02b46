/*
 * Base login screen that wires the password field, confirm button, loading spinner and keyboard
 * handling, and leaves the account field, its underline, delete icon and error tip to subclasses.
 * Subclasses must assign those account views before any text change, because afterTextChanged
 * reads them on every edit. The same fragment instance is registered as focus, text and checkbox
 * listener, and mEtFocus tells the shared text callback which field to update. The listener from
 * createNetResponseListener shows the spinner around a request and turns the reply status into a
 * login, a reminder dialog or a toast. Repeated reminder replies switch the password to visible
 * when the dialog is dismissed.
 */
package com.dralabex.account.login.base;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.dreamtobe.kpswitch.IPanelHeightTarget;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.dralabex.account.R;
import com.dralabex.account.login.account.Account;
import com.dralabex.account.login.customView.AlertDialog;
import com.dralabex.account.login.customView.XScrollView;
import com.dralabex.account.login.network.NetResponseListener2;
import com.dralabex.account.login.network.Response;
import com.dralabex.account.login.utils.CookieUtil;
import com.dralabex.account.login.utils.EncodeUtils;
import com.dralabex.account.login.utils.ToastUtils;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.security.RSAUtils;
import com.dralabex.module.common.utils.SizeUtils;

import java.security.PublicKey;

import okhttp3.HttpUrl;
import okhttp3.Request;

public abstract class BaseLoginFragment extends BaseAppFragment implements View.OnFocusChangeListener, TextWatcher, CompoundButton.OnCheckedChangeListener {

    protected IPanelHeightTarget mKPSPLayout;
    protected XScrollView mScrollView;
    protected TextView mBtnConfirm;
    protected ImageView mIvLoading;
    protected EditText mEtAccount;
    protected EditText mEtPwd;
    protected ImageView mIvDeleteAccount;
    protected ImageView mIvDeletePwd;
    protected View mLineAccount;
    protected View mLinePwd;
    private CheckBox mCbPwdVisible;
    protected TextView mTvAccountErrorTip;
    protected TextView mTvPwdErrorTip;

    protected ObjectAnimator mLineAnimatorForAccount;
    protected ObjectAnimator mLineAnimatorForPwd;

    /**
     * Set on both gaining and losing focus, so it names the field whose focus changed last; text
     * changes are then attributed to that field.
     */
    protected EditText mEtFocus;
    private ValueAnimator mLoadingAnimator;
    private AlertDialog mReminderDialog;
    /**
     * Only incremented, once per 201 reply; once it exceeds 2, dismissing the reminder dialog
     * reveals the password.
     */
    private int mPwdErrorCount;
    /**
     * 使用WebView登陆的url
     */
    protected String mWebLoginUrl;

    protected boolean isByPhone;
    private boolean isKeyboardShowing;
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);
    }

    protected void init(View view) {
        mIvLoading = view.findViewById(R.id.iv_loading);
        mBtnConfirm = view.findViewById(R.id.btn_confirm);
        mBtnConfirm.setEnabled(false);
        mBtnConfirm.setText(R.string.account_login);
        mBtnConfirm.setOnClickListener(this);
        mIvDeletePwd = view.findViewById(R.id.iv_delete_pwd);
        mIvDeletePwd.setOnClickListener(this);
        mCbPwdVisible = view.findViewById(R.id.cb_pwd_visible);
        mCbPwdVisible.setOnCheckedChangeListener(this);
        mEtPwd = view.findViewById(R.id.et_pwd);
        mEtPwd.setOnFocusChangeListener(this);
        mEtPwd.addTextChangedListener(this);
        mLinePwd = view.findViewById(R.id.line_pwd);
        mTvPwdErrorTip = view.findViewById(R.id.tv_pwd_error_tip);
        mScrollView = view.findViewById(R.id.XScrollView);
        mKPSPLayout = (IPanelHeightTarget) view.findViewById(R.id.KPSPLayout);

        // The returned global layout listener is kept so onDestroyView can detach it from the
        // activity.
        mKeyboardListener = KeyboardUtil.attach(mActivity, mKPSPLayout, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean isShowing) {
                isKeyboardShowing = isShowing;
                if (isShowing) {
                    // The scroll to the bottom is requested at once and again 300 ms later, so the
                    // view ends at the bottom even if layout is still changing after the first
                    // request.
                    mScrollView.smoothScrollTo(0, Integer.MAX_VALUE);
                    mScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.smoothScrollTo(0, Integer.MAX_VALUE);
                        }
                    }, 300);
                }
            }
        });
        // Null when the launching intent carries no such extra.
        mWebLoginUrl = mActivity.getIntent().getStringExtra("login_web_url");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The cast requires that only EditText views register this listener.
        mEtFocus = (EditText) v;
        // The underline animates only when focus is gained and the activity is not finishing;
        // losing focus only clears the selected state.
        boolean needAnim = hasFocus && !mActivity.isFinishing();
        if (mEtAccount == mEtFocus) {
            mLineAccount.setSelected(hasFocus);
            if (needAnim) {
                if (mLineAnimatorForAccount == null) {
                    // Created once per field and reused; it grows the underline horizontally from
                    // 0 to full width over 300 ms.
                    mLineAnimatorForAccount = ObjectAnimator.ofFloat(mLineAccount, "scaleX", 0, 1).setDuration(300);
                }
                // Skipping a started animator stops a quick refocus from restarting the grow
                // midway.
                if (!mLineAnimatorForAccount.isStarted()) {
                    mLineAnimatorForAccount.start();
                }
            }
        } else if (mEtPwd == mEtFocus) {
            mLinePwd.setSelected(hasFocus);
            if (needAnim) {
                if (mLineAnimatorForPwd == null) {
                    mLineAnimatorForPwd = ObjectAnimator.ofFloat(mLinePwd, "scaleX", 0, 1).setDuration(300);
                }
                if (!mLineAnimatorForPwd.isStarted()) {
                    mLineAnimatorForPwd.start();
                }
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
        if (mEtAccount == mEtFocus) {
            if (s.length() > 0) {
                mIvDeleteAccount.setVisibility(View.VISIBLE);
            } else {
                mIvDeleteAccount.setVisibility(View.GONE);
            }
            // Any edit clears an earlier error: the underline is re-enabled and the tip turns
            // INVISIBLE, which keeps its space in the layout.
            mLineAccount.setEnabled(true);
            mTvAccountErrorTip.setVisibility(View.INVISIBLE);
        } else if (mEtPwd == mEtFocus) {
            if (s.length() > 0) {
                mIvDeletePwd.setVisibility(View.VISIBLE);
            } else {
                mIvDeletePwd.setVisibility(View.GONE);
            }
            mLinePwd.setEnabled(true);
            mTvPwdErrorTip.setVisibility(View.INVISIBLE);
        }
        // For example, account "a" with password "12345" leaves the button disabled; typing a
        // sixth password character enables it.
        mBtnConfirm.setEnabled(mEtAccount.length() > 0 && mEtPwd.length() >= 6);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Toggling between visible and hidden password input types; the selection call below
            // then puts the cursor after the last character.
            mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        mEtPwd.setSelection(mEtPwd.length());
    }
    
    protected void showLoadingView() {
        // Built once; if the layout has no loading view the animator stays null and show and hide
        // do nothing.
        if (mLoadingAnimator == null && mIvLoading != null) {
            // One full turn every 500 ms at constant speed, repeating until ended or cancelled.
            mLoadingAnimator = ObjectAnimator.ofFloat(mIvLoading, "rotation", 0f, 360f).setDuration(500);
            mLoadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mLoadingAnimator.setRepeatMode(ValueAnimator.RESTART);
            mLoadingAnimator.setInterpolator(new LinearInterpolator());
        }
        if (mLoadingAnimator != null) {
            mIvLoading.setVisibility(View.VISIBLE);
            mLoadingAnimator.start();
        }
    }

    protected void hideLoadingView() {
        if (mLoadingAnimator != null) {
            // end jumps the rotation to its final value before the view is hidden.
            mLoadingAnimator.end();
            mIvLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching here pairs with the attach in init, so the listener does not outlive this
        // view.
        if (mKeyboardListener != null) {
            KeyboardUtil.detach(mActivity, mKeyboardListener);
            mKeyboardListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mLoadingAnimator != null) {
            mLoadingAnimator.cancel();
            mIvLoading.setVisibility(View.GONE);
        }
        super.onDestroy();
    }

    /**
     * Requires the hosting activity to be a BaseLoginActivity, or the cast throws.
     */
    protected void onLogined(Account account) {
        ((BaseLoginActivity) mActivity).onLogined(account);
    }

    /**
     * Each call returns a new listener with its own captured URL, so concurrent requests do not
     * share it.
     */
    protected NetResponseListener2<Response<Account>> createNetResponseListener() {
        return new NetResponseListener2<Response<Account>>() {

            private HttpUrl mUrl;

            @Override
            public void onBefore(Request request, int id) {
                showLoadingView();
                // The request URL is kept so a successful login can sync cookies for that same
                // URL.
                mUrl = request.url();
            }

            @Override
            public void onAfter(int id) {
                hideLoadingView();
            }
            @Override
            public void onSuccess(Response<Account> response) {
                int status = response.getStatus();
                // Status 201 shows the server message in the reminder dialog instead of logging in
                // or showing a toast.
                if (status == 201) {
                    mPwdErrorCount++;
                    showKindlyReminder(response.getMessage());
                } else {
                    Account account = response.getData();
                    // Success needs both status 0 and a non-null account; any other status, or 0
                    // with no data, goes to onError and shows the message as a toast.
                    if (status == 0 && account != null) {
                        // 0为登录成功
                        account.setMessage(response.getMessage());
                        CookieUtil.synAccountCookies(account, mUrl);
                        onLogined(account);
                    } else {
                        onError(response.getMessage(), null);
                    }
                }
            }

            @Override
            public void onError(String message, Throwable e) {
                ToastUtils.showShort(message);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the reminder dialog's positive button is handled; clicks from any other view do
        // nothing here.
        if (mReminderDialog != null && v == mReminderDialog.getPositiveView()) {
            mReminderDialog.dismiss();
        }
    }

    private boolean showKindlyReminder(String msg) {
        // Returns false without showing anything once the activity is gone or finishing.
        if (mActivity == null || mActivity.isFinishing()) {
            return false;
        }
        // The dialog is built once and reused; only its message is replaced on later reminders.
        if (mReminderDialog == null) {
            mReminderDialog = new AlertDialog(mActivity);
            mReminderDialog.setTitle(null);
            mReminderDialog.setPositiveButton(getString(R.string.account_sure_tips), this)
                    .setNegativeButton(null, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // For example, the third 201 reply makes the count 3, so dismissing
                            // that reminder checks the box and the password becomes visible.
                            if (mPwdErrorCount > 2 && !mCbPwdVisible.isChecked()) {
                                mCbPwdVisible.setChecked(true);
                            }
                        }
                    });
        }
        // Message padding as Rect(left, top, right, bottom): 6 dp at the sides and 30 dp above and
        // below.
        int spWn = SizeUtils.dp2px(getContext(), 6);
        int spHn = SizeUtils.dp2px(getContext(), 30);
        mReminderDialog.setMessage(msg, Gravity.CENTER, 16, ContextCompat.getColor(getContext(), R.color.textColor_28), new Rect(spWn, spHn, spWn, spHn));
        if (!mReminderDialog.isShowing()) {
            mReminderDialog.show();
        }
        return true;
    }


    /** The encrypted password, or null (and a toast) when it cannot be encrypted; nothing is sent then. */
    protected String rsaEncrypt(String content) {
        try {
            String publicKeyText = RSAUtils.readKeyFromAssets(getContext(), "login_rsa_public_key.pem");
            PublicKey publicKey = RSAUtils.loadPublicKey(publicKeyText);
            // The password bytes use the platform default charset and are encrypted with PKCS#1
            // padding, then Base64-encoded for sending.
            byte[] encrptedBytes = RSAUtils.encryptData(content.getBytes(), publicKey, RSAUtils.RSA_ECB_PKCS1PADDING);
            if (encrptedBytes != null && encrptedBytes.length > 0) {
                return EncodeUtils.base64Encode2String(encrptedBytes);
            }
        } catch (Exception e) {
            LogUtils.e("JAQ", "Encrypt password failed!", e);
        }
        ToastUtils.showShort(R.string.account_login_failed);
        return null;
    }
}
