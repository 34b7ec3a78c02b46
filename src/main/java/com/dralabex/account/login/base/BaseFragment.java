package com.dralabex.account.login.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dralabex.account.login.IFragmentForceLifecycle;

/**
 * Root of the login pages: keeps its activity, names its layout and title, and is the click
 * listener of its own views.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, IFragmentForceLifecycle {

    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    protected int getLayoutId() {
        return 0;
    }

    public CharSequence getPageTitle(Context context) {
        return null;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onForceResume() {
    }

    @Override
    public void onForcePause() {
    }
}
