/*
 * Map home screen that sets "isZZCPlugin" in extendData after the base view setup and takes the
 * controller's main Dart function name from FlutterAARUtil. It also passes login and logout
 * EventBus events to the Flutter view controller as true or false.
 */
package com.dralabex.supermap.zzc;

import com.dralabex.supermap.base.BaseMapHomeActivity;
import com.dralabex.account.login.event.LoginSuccessEvent;
import com.dralabex.account.login.event.LogoutSuccessEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZZCFlutterMapHomeActivity extends BaseMapHomeActivity {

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
     * ThreadMode.MAIN makes EventBus deliver this on the main thread, so the controller is only
     * called from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent event) {
        flutterViewController.onLoginStateChange(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutSuccessEvent(LogoutSuccessEvent event) {
        flutterViewController.onLoginStateChange(false);
    }
}
