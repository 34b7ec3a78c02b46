/*
 * Fragment version of the map home screen. It sets extendData flags for a plugin home fragment
 * with the mix stack turned off, and passes login and logout EventBus events to the Flutter view
 * controller as true or false. newInstance builds it with its arguments.
 */
package com.dralabex.supermap.zzc;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dralabex.supermap.base.BaseMapHomeFragment;
import com.dralabex.account.login.event.LoginSuccessEvent;
import com.dralabex.account.login.event.LogoutSuccessEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZZCFlutterMapHomeFragment extends BaseMapHomeFragment {
    @Override
    protected void initView(View view) {
        super.initView(view);
        extendData.put("isZZCPlugin", true);
        // Unlike the activity versions, this class does not set a main Dart function name.
        extendData.put("isHomeFragmentModel", true);
        extendData.put("enableMixStack", false);
    }

    @Override
    protected void initPageHelper() {
        super.initPageHelper();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent event) {
        flutterViewController.onLoginStateChange(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutSuccessEvent(LogoutSuccessEvent event) {
        flutterViewController.onLoginStateChange(false);
    }

    /**
     * Puts the uri under "Uri" and the padding under "homeFragmentPaddingBottom" in the arguments
     * bundle, so both values survive when the system recreates the fragment.
     */
    public static ZZCFlutterMapHomeFragment newInstance(Uri uri, int bottomPadding) {
        Bundle args = new Bundle();
        args.putParcelable("Uri", uri);
        args.putInt("homeFragmentPaddingBottom", bottomPadding);
        ZZCFlutterMapHomeFragment fragment = new ZZCFlutterMapHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
