/*
 * Adds app services on top of AppActivity: optional EventBus registration tied to
 * onBeforSetContentView and onDestroy, a progress dialog created on first use, a network check
 * that shows a toast only while the page is on top, and a KeyboardHelper, used only below
 * Lollipop, that is assisted on resume and released on pause. onDestroy cancels OkHttp requests
 * tagged with this activity and hides the dialog before calling super. The common app bar is off
 * by default, so toolbars come from the layout.
 */
package com.dralabex.account.login.base;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.dralabex.account.R;
import com.dralabex.account.login.ZZCProgressDialog;
import com.dralabex.account.login.utils.KeyboardHelper;
import com.dralabex.account.login.utils.NetworkUtils;
import com.dralabex.account.login.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseAppActivity extends AppActivity {
    @Override
    protected void onToolbarCreated(Toolbar toolbar) {
        super.onToolbarCreated(toolbar);
        // without the common app bar the toolbar comes from the layout and there is no helper
        if (mAppBarHelper != null) {
            mAppBarHelper.getBottomLine().setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onBeforSetContentView() {
        super.onBeforSetContentView();
        // Registration and unregistration both read shouldRegisterEventBus, so an override must
        // return the same value at create and at destroy.
        if (shouldRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The helper is created once and only below API 21; on newer levels mKeyboardHelper stays
        // null and onPause skips it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (mKeyboardHelper == null) {
                mKeyboardHelper = new KeyboardHelper(this);
            }
            mKeyboardHelper.assist();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mKeyboardHelper!=null){
            mKeyboardHelper.unAssist();
        }
    }

    protected boolean shouldRegisterEventBus(){
        return false;
    }

    @Override
    protected boolean onCreateCommonAppBar() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (shouldRegisterEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        // Requests started with this activity as tag are cancelled so they do not complete after
        // it is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
        // Dismissed before super.onDestroy, because the dialog is shown in this activity's window.
        hideProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    protected void goToWebView(String url) {
    }

    protected boolean isProgressDialogShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    protected void showProgressDialog(String title) {
        // The dialog is created lazily and reused. The message is updated even when it is already
        // showing.
        if (mProgressDialog == null) {
            mProgressDialog = createProgressDialog();
        }
        mProgressDialog.setMessage(title);
        // A finishing activity gets no dialog, since its window is about to go away.
        if (!isProgressDialogShowing() && !isFinishing()) {
            mProgressDialog.show();
        }
    }

    protected ZZCProgressDialog createProgressDialog() {
        return new ZZCProgressDialog(this, true, true);
    }

    protected void hideProgressDialog() {
        if (isProgressDialogShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private ZZCProgressDialog mProgressDialog;

    private KeyboardHelper mKeyboardHelper;


    protected boolean checkNetwork() {
        if (!NetworkUtils.isConnected(this)) {
            // Returns false whenever offline; the toast is shown only if the page is on top, so
            // pages in the background stay silent.
            if(isOnTop()){
                ToastUtils.showShort(R.string.account_network_login_error);
            }
            return false;
        }
        return true;
    }
}
