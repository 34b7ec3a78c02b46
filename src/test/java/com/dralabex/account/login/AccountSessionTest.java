/*
 * Checks what a login leaves in place and what logout removes. loginWith registers a user with
 * AccountApi, gives UMShareAPI a profile for WeChat or Facebook, clicks that platform's row on the
 * login chooser and waits for LoginSuccessEvent. The Chinese test then waits for the token and the
 * synced user info, logs out, and checks that the user id, token file, token, cookie and WeChat
 * authorization are cleared. The English test waits until the icon URL from the profile is saved.
 */
package com.dralabex.account.login;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.dralabex.account.login.account.AccountManager;
import com.dralabex.account.login.account.UserManager;
import com.dralabex.account.login.event.LoginSuccessEvent;
import com.dralabex.account.login.event.LogoutSuccessEvent;
import com.dralabex.account.login.event.SyncUserInfoSuccessEvent;
import com.dralabex.account.login.utils.AppDirUtils;
import com.dralabex.account.login.utils.CookieUtil;
import com.dralabex.account.R;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import stubserver.AccountApi;

import static com.dralabex.account.login.LoginTestSupport.await;
import static com.dralabex.account.login.LoginTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** What a login leaves behind: the user info it syncs, token file and cookies, and logout clearing them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, sdk = 35)
public class AccountSessionTest {
    private LoginTestSupport support;

    @After
    public void tearDown() {
        support.close();
    }

    private AccountApi.User loginWith(SHARE_MEDIA platform, String name) {
        AccountApi.User user = AccountApi.addUser("86-13500135000", "dee@mail.example.org", null);
        user.wechatOpenId = "openid-dee";
        user.nickname = name;
        // One map carries the keys of both platforms, so the same helper serves both the WeChat
        // click and the Facebook click.
        Map<String, String> profile = new HashMap<>();
        profile.put("accessToken", "access");
        profile.put("openid", "openid-dee");
        profile.put("uid", "fb-dee");
        profile.put("token", "fb-token");
        profile.put("name", name);
        profile.put("iconurl", "https://img.example/dee.png");
        UMShareAPI.answerPlatformInfo(platform, profile);
        click(support.openLogin().getWindow().getDecorView(), platform == SHARE_MEDIA.WEIXIN ? R.id.ll_wechat : R.id.ll_fb);
        await("login", () -> support.events.first(LoginSuccessEvent.class) != null);
        return user;
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void cnInfoSyncThenLogoutClearsTheSession() {
        support = new LoginTestSupport(Locale.SIMPLIFIED_CHINESE);
        AccountApi.User user = loginWith(SHARE_MEDIA.WEIXIN, "Dee");
        File tokenFile = new File(AppDirUtils.getLoginTokenPath());
        // The token may be set after the event is recorded, so it is polled before the file is
        // checked.
        await("login token", () -> !TextUtils.isEmpty(AccountManager.getInstance().getToken()));
        assertTrue(tokenFile.exists());

        await("user info", () -> support.events.first(SyncUserInfoSuccessEvent.class) != null);
        assertEquals("Dee", UserManager.getNickName());
        assertEquals(user.phone, UserManager.getMobile());

        // logout takes an Activity, and a bare one set up here serves as the calling screen.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManageUtils.logout(screen);
        // Not awaited, because the event must already be recorded when logout returns.
        assertNotNull(support.events.first(LogoutSuccessEvent.class));
        assertEquals("", UserManager.getUserID());
        assertFalse(UserManager.isLoginZentafen());
        assertFalse(tokenFile.exists());
        // After logout the token reads as an empty string.
        assertEquals("", AccountManager.getInstance().getToken());
        assertTrue(TextUtils.isEmpty(CookieUtil.getCookie(support.app)));
        assertFalse(UMShareAPI.isAuthorized(SHARE_MEDIA.WEIXIN));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void enInfoSyncSavesTheProfile() {
        support = new LoginTestSupport(Locale.US);
        loginWith(SHARE_MEDIA.FACEBOOK, "Dee");

        // saved on the network thread, name first
        await("user info", () -> "https://img.example/dee.png".equals(UserManager.getKeyUserIconUrl()));
        // Checked without waiting, because the name is written before the icon URL that ended the
        // wait.
        assertEquals("Dee", UserManager.getNickName());
    }
}
