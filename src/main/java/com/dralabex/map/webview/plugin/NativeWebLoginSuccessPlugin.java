/*
 * For the "loginsuccess" action, copies a login made in the web page into the native side. The
 * user id and login type from the first two arguments are stored through UserManager, and the
 * callback is answered. A LoginSuccessEvent carrying a logged-in Account and the extra login info
 * is then posted on the default EventBus.
 */
package com.dralabex.map.webview.plugin;

import android.app.Activity;

import com.dralabex.account.login.account.Account;
import com.dralabex.account.login.account.UserManager;
import com.dralabex.account.login.event.LoginSuccessEvent;
import com.dralabex.account.login.event.LoginSuccessExInfo;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * h5 登陆成功后，将登陆状态同步到 native
 */

public class NativeWebLoginSuccessPlugin extends BaseCordovaPlugin {
    public static final String TAG = "NativeWebLoginSuccessPlugin";
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("loginsuccess")) {

            String userId = args.getString(0);
            String loginType = args.getString(1);
            initialLoginData(userId , loginType , cordova.getActivity());
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK , "finish"));
            callbackContext.success();
            // The event is posted only after initialLoginData has updated UserManager, so
            // subscribers that read UserManager already see the new user id and login type.
            Account loginAccount = new Account();
            loginAccount.setLogined(true);
            loginAccount.setUserId(userId);
            LoginSuccessExInfo exInfo = new LoginSuccessExInfo(null, null, userId, loginType);
            // 提供给需要需要处理监听登陆成功事件的对象
            EventBus.getDefault().post(new LoginSuccessEvent(false, null,loginAccount, exInfo));
            return true;
        }
        return super.execute(action, args, callbackContext);
    }



    /**
     * 用户成功登录以后的操作。涉及到和Native端类型的操作。
     * @param userId 用户id
     * @param loginType 登录类型
     * @param activity 当前页面
     */
    public static void initialLoginData(String userId ,String loginType, Activity activity) {
        // Cookies are synced before the id and login type are stored. updateInfo runs last, after
        // both are set.
        UserManager.syncCookies(activity);
        UserManager.setUserID(userId);
        UserManager.setLoginType(loginType);
        UserManager.updateInfo();
    }
}
