/*
 * Email-and-password login page built on BaseLoginFragment. init binds the email field and its
 * delete icon, underline and error tip to the base class's shared fields. It then fills in the
 * email from the last successful login and loads a cached validation pattern before asking the
 * server for a newer one. On confirm, the trimmed email is checked against that pattern, and the
 * password is RSA-encrypted through the base class and sent with it to loginByEmailPwd using the
 * base class's response listener. When login succeeds, the email is saved for the next visit
 * before the base class handles the account.
 */
package com.dralabex.account.login.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralabex.account.R;
import com.dralabex.account.login.LoginServerApi;
import com.dralabex.account.login.account.Account;
import com.dralabex.account.login.base.BaseLoginFragment;
import com.dralabex.account.login.network.NetResponseListener;
import com.dralabex.module.common.sharepreference.AppSp;

public class EmailLoginFragment extends BaseLoginFragment {

    /**
     * Pattern the whole email must match via String.matches; it starts from the cached rule or the
     * built-in default, and is replaced whenever the server returns a non-empty rule.
     */
    private String mEmailRE;

    public static EmailLoginFragment getInstance(Bundle arg) {
        EmailLoginFragment fragment = new EmailLoginFragment();
        if (arg != null)
            fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(Context context) {
        return context.getString(R.string.account_login_by_email);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_fragment_email_login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inherited flag: false on this page, while the phone page sets it true.
        isByPhone = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void init(View root) {
        super.init(root);
        mIvDeleteAccount = root.findViewById(R.id.iv_delete_email);
        mIvDeleteAccount.setOnClickListener(this);
        mEtAccount = root.findViewById(R.id.et_email);
        mEtAccount.setOnFocusChangeListener(this);
        mEtAccount.addTextChangedListener(this);
        mLineAccount = root.findViewById(R.id.line_email);
        mTvAccountErrorTip = root.findViewById(R.id.tv_email_error_tip);

        // Only onLogined writes "login_email", so the field shows the last email that logged in;
        // the selection puts the cursor after the text.
        String email = AppSp.getString("login_email",null);
        if (!TextUtils.isEmpty(email)) {
            mEtAccount.setText(email);
            mEtAccount.setSelection(email.length());
        }
        // The built-in pattern is used only when no rule is cached; the server request comes
        // after, so a usable rule exists even if that request fails.
        mEmailRE = AppSp.getString("email_re","^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
        updateEmailRE();
    }

    private void updateEmailRE() {
        LoginServerApi.getInstance().updateEmailRule(getActivity(),new NetResponseListener<String>() {
            @Override
            public void onSuccess(String r) {
                if (!TextUtils.isEmpty(r)) {
                    // Example: "/^\w+@\w+$/" has a slash at index 0 and at the last index, so it
                    // becomes "^\w+@\w+$".
                    int last = r.length() - 1;
                    // strip surrounding slashes of a "/pattern/" style rule
                    if (r.indexOf('/') == 0 && r.lastIndexOf('/') == last)
                        r = r.substring(1, last);
                    // Kept in memory for the next check and cached for the next launch; an empty
                    // response or an error leaves the current rule unchanged.
                    mEmailRE = r;
                    AppSp.putString("email_re",r);
                }
            }

            @Override
            public void onError(String msg, Throwable throwable) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            checkInput();
        } else if (id == R.id.iv_delete_email) {
            // Clearing the field also hides the delete icon that was tapped.
            mEtAccount.setText(null);
            v.setVisibility(View.GONE);
        } else if (id == R.id.iv_delete_pwd) {
            mEtPwd.setText(null);
            v.setVisibility(View.GONE);
        }
    }

    private boolean checkInput() {
        // Only a trimmed email that passes the pattern leads to goNext; the return value is not
        // used by onClick.
        String email = mEtAccount.getText().toString().trim();
        if (checkEmailRE(email)) {
            goNext(email, mEtPwd.getText().toString().trim());
        }
        return false;
    }

    private void goNext(String email, String psw) {

        // A null result from the base class's rsaEncrypt stops the login before any request is
        // made.
        String rsaPwd = rsaEncrypt(psw);
        if (rsaPwd == null) return;
        LoginServerApi.getInstance().loginByEmailPwd(getActivity(),email,rsaPwd,mWebLoginUrl, createNetResponseListener());
    }

    @Override
    protected void onLogined(Account account) {
        // Saved before super.onLogined so the stored email is the one that just succeeded.
        AppSp.putString("login_email",mEtAccount.getText().toString().trim());
        super.onLogined(account);
    }

    private boolean checkEmailRE(String email)
    {
        // On failure, shows the error tip and disables the underline; on success, both revert,
        // with the tip set INVISIBLE so it keeps its space in the layout.
        if (!email.matches(mEmailRE)) {
            mTvAccountErrorTip.setText(R.string.account_login_email_error);
            mTvAccountErrorTip.setVisibility(View.VISIBLE);
            mLineAccount.setEnabled(false);
            return false;
        }
        mTvAccountErrorTip.setVisibility(View.INVISIBLE);
        mLineAccount.setEnabled(true);
        return true;
    }

}
