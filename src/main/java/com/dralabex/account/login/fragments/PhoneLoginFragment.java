/*
 * Phone-number-and-password login page built on BaseLoginFragment. init binds the phone field
 * views to the base class's shared fields and makes the region row open PhoneCodePickerFragment,
 * whose pick updates mPhoneCode and the labels. The saved "code-number" string from the last
 * successful login is split to choose the region from PhoneCodeInfo, defaulting to "86", and to
 * fill in the number. On confirm, the code and number are formatted into one account string,
 * checked with that region's own pattern, and sent with the RSA-encrypted password to
 * loginByPhonePwd after a network check. The same formatted string is stored on success.
 */
package com.dralabex.account.login.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dralabex.account.R;
import com.dralabex.account.login.LoginServerApi;
import com.dralabex.account.login.OnPickListener;
import com.dralabex.account.login.account.Account;
import com.dralabex.account.login.base.BaseLoginFragment;
import com.dralabex.account.login.phoneCode.PhoneCode;
import com.dralabex.account.login.phoneCode.PhoneCodeInfo;
import com.dralabex.account.login.utils.AppInfoUtil;
import com.dralabex.module.common.sharepreference.AppSp;

/**
 * 手机号登录
 */
public class PhoneLoginFragment extends BaseLoginFragment {

    private TextView mTvPhoneCode;
    private TextView mTvRegion;
    /**
     * Selected region; null until a saved or default code is found in PhoneCodeInfo, or the user
     * picks one. checkInput opens the picker while it is null.
     */
    private PhoneCode mPhoneCode;

    public static PhoneLoginFragment getInstance(Bundle arg) {
        PhoneLoginFragment fragment = new PhoneLoginFragment();
        if (null != arg) {
            fragment.setArguments(arg);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(Context context) {
        return context.getString(R.string.account_login_by_phone);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment_phone_login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inherited flag: true on this page, while the email page sets it false.
        isByPhone = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void init(View root) {
        super.init(root);
        mIvDeleteAccount = root.findViewById(R.id.iv_delete_phone);
        mIvDeleteAccount.setOnClickListener(this);
        mEtAccount = root.findViewById(R.id.et_phone);
        mEtAccount.setOnFocusChangeListener(this);
        mEtAccount.addTextChangedListener(this);
        mLineAccount = root.findViewById(R.id.line_phone);
        mTvAccountErrorTip = root.findViewById(R.id.tv_phone_error_tip);
        // The whole region row opens the code picker.
        root.findViewById(R.id.vg_phone_code).setOnClickListener(this);
        mTvRegion = root.findViewById(R.id.tv_region);
        mTvPhoneCode = root.findViewById(R.id.tv_phone_code);
        initData();
    }

    private void initData() {
        initPhoneCodeInfo();
    }

    private void initPhoneCodeInfo() {

        updatePhoneCodeInfo(AppInfoUtil.getPhoneCodeInfo(true));
    }

    private void updatePhoneCodeInfo(PhoneCodeInfo phoneCodeInfo) {
        if (null != phoneCodeInfo) {
            String phoneCode, phone;
            // stored as "<code>-<phone>"
            String sp = AppSp.getString("login_phone", null);
            if (!TextUtils.isEmpty(sp)) {
                // A limit of 2 splits only at the first '-', so "86-12-34" gives code "86" and
                // number "12-34".
                String[] array = sp.split("-", 2);
                phoneCode = array[0];
                phone = array[1];
            } else {
                // No saved login, so the "86" entry is used as the default region, with no number
                // to fill in.
                phoneCode = "86";
                phone = null;
            }
            // A code with no entry leaves mPhoneCode null and the labels and field untouched.
            mPhoneCode = (PhoneCode) phoneCodeInfo.getPhoneCodes().get(phoneCode);
            if (null != mPhoneCode) {
                // Effectively final copies, so the anonymous Runnable can capture them.
                String finalPhoneCode = phoneCode;
                String finalPhone = phone;
                // View updates are posted to the UI thread through the base class's mActivity.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTvPhoneCode.setText(getString(R.string.account_phone_code, finalPhoneCode));
                        mTvRegion.setText(mPhoneCode.getCnName());
                        if (!TextUtils.isEmpty(finalPhone)) {
                            mEtAccount.setText(finalPhone);
                            mEtAccount.setSelection(finalPhone.length());
                            // The field is prefilled, so the clear icon is shown.
                            mIvDeleteAccount.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.iv_delete_phone) {
            mEtAccount.setText(null);
            v.setVisibility(View.GONE);
        } else if (id == R.id.btn_confirm) {
            checkInput();
        } else if (id == R.id.iv_delete_pwd) {
            mEtPwd.setText(null);
            v.setVisibility(View.GONE);
        } else if (id == R.id.vg_phone_code) {
            choosePhoneCode();
        }
    }

    private boolean checkInput() {
        if (null == mPhoneCode) {
            choosePhoneCode();
            return false;
        }
        // The restore step splits at the first '-', so the saved value can only be read back if
        // this format puts the code before that dash. The same string is both validated and sent.
        String phone = getString(R.string.account_phone_format, mPhoneCode.getCode(), mEtAccount.getText().toString().trim());
        if (checkPhoneRE(phone)) {
            goNext(phone, mEtPwd.getText().toString().trim());
        }
        return false;
    }

    private void goNext(String account, String psw) {
        // Unlike the email page, no request is attempted without a network connection, and
        // encryption happens only after that check.
        if (!checkNetwork()) return;
        String rsaPwd = rsaEncrypt(psw);
        if (rsaPwd == null) return;
        LoginServerApi.getInstance().loginByPhonePwd(getActivity(),account,rsaPwd,mWebLoginUrl, createNetResponseListener());
    }

    @Override
    protected void onLogined(Account account) {
        if (null!=mPhoneCode)
            AppSp.putString("login_phone", getContext().getString(R.string.account_phone_format, mPhoneCode.getCode(), mEtAccount.getText().toString().trim()));
        super.onLogined(account);
    }

    protected void choosePhoneCode() {
        PhoneCodeInfo phoneCodeInfo = AppInfoUtil.getPhoneCodeInfo(true);
        if (null == phoneCodeInfo) return;
        // The child manager ties the picker dialog to this fragment.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Any earlier picker with the "PhoneCode" tag is removed in its own commit, and a new
        // transaction is started, so only one picker stays attached.
        Fragment fragment = fm.findFragmentByTag("PhoneCode");
        if (null != fragment) {
            transaction.remove(fragment).commit();
            transaction = fm.beginTransaction();
        }
        // Adding to the back stack lets the back key pop the dialog.
        transaction.addToBackStack(null);

        // true turns on the bottom slide animation in the picker.
        PhoneCodePickerFragment f = PhoneCodePickerFragment.newInstance(phoneCodeInfo,true);
        f.setOnPickListener(new OnPickListener<PhoneCode>() {
            @Override
            public void onPicked(int pos, PhoneCode obj) {
                PhoneLoginFragment.this.onPicked(pos, obj);
            }

            @Override
            public void onCancel() {

            }
        });
        f.show(transaction, "PhoneCode");
    }

    private boolean checkPhoneRE(String phone) {
        // Each region has its own pattern, and an empty one accepts any number.
        String regular = mPhoneCode.getRegular();
        if (TextUtils.isEmpty(regular)) {
            return true;
        }
        String regularTmp = regular;
        int last = regular.length() - 1;
        // strip surrounding slashes of a "/pattern/" style rule
        if (regular.indexOf('/') == 0 && regular.lastIndexOf('/') == last)
            regularTmp = regular.substring(1, last);
        // The whole formatted string, code included, must match; on failure the tip is shown and
        // the underline is disabled.
        if (!phone.matches(regularTmp)) {
            mTvAccountErrorTip.setText(R.string.account_login_phone_error);
            mTvAccountErrorTip.setVisibility(View.VISIBLE);
            mLineAccount.setEnabled(false);
            return false;
        }
        mTvAccountErrorTip.setVisibility(View.INVISIBLE);
        mLineAccount.setEnabled(true);
        return true;
    }

    protected void onPicked(int pos, PhoneCode pc) {
        this.mPhoneCode = pc;
        // Updates the code label and region name only; the number field is left as typed.
        mTvPhoneCode.setText(getString(R.string.account_phone_code, pc.getCode()));
        mTvRegion.setText(pc.getCnName());
    }
}
