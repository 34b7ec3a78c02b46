/*
 * Page home screen that uses the zzc_home_page_activity_layout layout, sets "isZZCPlugin" in
 * extendData and takes the controller's main Dart function name from FlutterAARUtil. It also
 * passes login and logout EventBus events to the Flutter view controller.
 */
package com.dralabex.supermap.zzc;

import android.os.Bundle;

import com.dralabex.supermap.R;
import com.dralabex.supermap.base.BasePageHomeActivity;
import com.dralabex.account.login.event.LoginSuccessEvent;
import com.dralabex.account.login.event.LogoutSuccessEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZZCFlutterPageHomeActivity extends BasePageHomeActivity {

    /**
     * Only calls the base onCreate and adds no behavior of its own.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.zzc_home_page_activity_layout;
    }

    @Override
    protected void initView() {
        super.initView();
        extendData.put("isZZCPlugin", true);
    }

    @Override
    protected void initPageHelper() {
        super.initPageHelper();
    }

    @Override
    protected void initFlutterViewController() {
        super.initFlutterViewController();
        flutterViewController.setMainDartFunctionName(FlutterAARUtil.INSTANCE.getMainFunctionName());
    }

    /**
     * Subscribes to LoginSuccessEvent and reports the logged-in state as true, delivered on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetLoginUserInfoSuccessEvent(LoginSuccessEvent event) {
        flutterViewController.onLoginStateChange(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutSuccessEvent(LogoutSuccessEvent event) {
        flutterViewController.onLoginStateChange(false);
    }
}
