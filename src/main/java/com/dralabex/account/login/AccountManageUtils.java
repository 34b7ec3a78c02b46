/*
 * Entry point for the account module: init passes the Application and environment settings to the
 * module's helpers, login opens StartLoginActivity unless login has been switched off, and logout
 * clears local user state and then notifies listeners. Both login overloads share a static flag
 * set by disableLogin; once it is false, they run the stored callback instead of opening any
 * screen. Call init before the other methods, since it also fills the public callback field.
 */
package com.dralabex.account.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dralabex.account.login.account.Account;
import com.dralabex.account.login.account.AccountManager;
import com.dralabex.account.login.account.UserManager;
import com.dralabex.account.login.activities.StartLoginActivity;
import com.dralabex.account.login.event.LogoutSuccessEvent;
import com.dralabex.account.login.utils.Constants;
import com.dralabex.account.login.utils.ToastUtils;
import com.dralabex.account.login.utils.Utils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;

public class AccountManageUtils {

    /**
     * Static, so the switch applies process-wide; disableLogin is the only method here that
     * changes it.
     */
    private static boolean loginEnable=true;
    private static Runnable onDisableLoginCallback;

    public static void disableLogin(Runnable callback){
        loginEnable=false;
        onDisableLoginCallback=callback;
    }

    /**
     * Unlike the Activity overload, this opens the login screen even when the user is already
     * logged in, and it returns nothing.
     */
    public static void login(Context context,boolean h5Login,String url){
        if(loginEnable){
            Intent intent=new Intent(context, StartLoginActivity.class);
            intent.putExtra("KEY_H5",h5Login);
            intent.putExtra("LOGIN_SOURCE_URL",url);
            context.startActivity(intent);
        }else{
            if(onDisableLoginCallback!=null){
                onDisableLoginCallback.run();
            }
        }
    }

    public static void init(Application application, boolean testEnv, String wxAppId, int code, String mark, Callback callback){
        Constants.IS_TEST_ENV=testEnv;
        UserManager.init(application,testEnv,wxAppId,code,mark);
        Utils.init(application);
        Constants.setApplication(application);
        ToastUtils.setApplication(application);
        AccountManager.init(application);
        AccountManageUtils.callback=callback;
    }

    /**
     * Returns true only when login is enabled and the user is not yet logged in, which is the case
     * where the screen was opened. False means either the user is already logged in or login is
     * disabled, in which case the callback ran if one was set.
     */
    public static boolean login(Activity activity,String sourceUrl){
        if(loginEnable){
            if(!UserManager.isLoginZentafen()){
                StartLoginActivity.startLoginActivity(activity,sourceUrl);
                return true;
            }

        }else{
            if(onDisableLoginCallback!=null){
                onDisableLoginCallback.run();
            }
        }
        return false;
    }
    /**
     * Clears both user stores and the Weixin authorization held by the share SDK before posting
     * LogoutSuccessEvent, so subscribers on the default EventBus see the logged-out state.
     */
    public static void logout(Activity activity) {
        UserManager.logout();
        Account.logout();
        UMShareAPI.get(activity).deleteOauth(activity, SHARE_MEDIA.WEIXIN, null);
        EventBus.getDefault().post(new LogoutSuccessEvent());
    }

    /**
     * Set by init and null until then, so readers must check it.
     */
    public static Callback callback;

    public interface Callback {
        void openUrl(Activity context, String url, String source);
    }
}
