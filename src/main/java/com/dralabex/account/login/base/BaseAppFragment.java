/*
 * Fragment base that turns off the common app bar, treats the network as always available and
 * leaves the forced pause and resume callbacks empty.
 */
package com.dralabex.account.login.base;

import androidx.appcompat.widget.Toolbar;

public abstract class BaseAppFragment extends AppFragment {
    @Override
    protected boolean onCreateCommonAppBar() {
        return false;
    }

    @Override
    protected void onToolbarCreated(Toolbar toolbar) {
        super.onToolbarCreated(toolbar);
    }

    protected boolean checkNetwork() {
        return true;
    }

    @Override
    public void onForcePause() {

    }

    @Override
    public void onForceResume() {

    }
}
