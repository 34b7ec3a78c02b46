/*
 * Drives WeChat sign-in against a stub account server. weChatAnswers queues the profile that the
 * social SDK hands back, and a click on the WeChat row starts the flow. The outcome is read from
 * the recorded LoginSuccessEvent and from UserManager's user id. One test logs in a user whose
 * openid the server already holds. The other takes an unknown openid through phone binding and an
 * SMS code, then checks that the openid was attached to the new phone user.
 */
package com.dralabex.account.login;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.dralabex.account.R;
import com.dralabex.account.login.account.UserManager;
import com.dralabex.account.login.activities.BindPhoneActivity;
import com.dralabex.account.login.activities.SendCaptchaActivity;
import com.dralabex.account.login.activities.StartLoginActivity;
import com.dralabex.account.login.event.LoginSuccessEvent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import stubserver.AccountApi;

import static com.dralabex.account.login.LoginTestSupport.await;
import static com.dralabex.account.login.LoginTestSupport.click;
import static com.dralabex.account.login.LoginTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, sdk = 35, qualifiers = "zh-rCN")
public class WeChatLoginTest {
    private LoginTestSupport support;

    @Before
    public void setUp() {
        support = new LoginTestSupport(Locale.SIMPLIFIED_CHINESE);
    }

    @After
    public void tearDown() {
        support.close();
    }

    /** WeChat grants the app this user's profile when asked. */
    private static void weChatAnswers(String openId) {
        // The openid seeds the token and uid values, so two users get distinct tokens and uids but
        // the same name and icon.
        Map<String, String> profile = new HashMap<>();
        profile.put("accessToken", "access-" + openId);
        profile.put("refreshToken", "refresh-" + openId);
        profile.put("expiration", "7200");
        profile.put("openid", openId);
        profile.put("uid", "union-" + openId);
        profile.put("name", "Ann");
        profile.put("iconurl", "https://img.example/ann.png");
        UMShareAPI.answerPlatformInfo(SHARE_MEDIA.WEIXIN, profile);
    }

    @Test
    public void boundWeChatAccountLogsIn() {
        // The openid is set directly on the stub record, so the server holds the binding before
        // the click.
        AccountApi.User user = AccountApi.addUser("86-13700137000", null, null);
        user.wechatOpenId = "openid-ann";
        weChatAnswers("openid-ann");

        StartLoginActivity chooser = support.openLogin();
        click(chooser.getWindow().getDecorView(), R.id.ll_wechat);

        // Polls until a LoginSuccessEvent has been recorded; the next line then checks that the
        // signed-in id is the stored user's.
        await("login", () -> support.events.first(LoginSuccessEvent.class) != null);
        assertEquals(user.id, UserManager.getUserID());
    }

    @Test
    public void newWeChatAccountBindsAPhoneFirst() {
        weChatAnswers("openid-bob");
        StartLoginActivity chooser = support.openLogin();
        click(chooser.getWindow().getDecorView(), R.id.ll_wechat);

        BindPhoneActivity bind = support.next(chooser, BindPhoneActivity.class);
        // With an unknown openid, the flow must stop at phone binding; no login event may exist
        // yet.
        assertNull(support.events.first(LoginSuccessEvent.class));
        TextView region = bind.findViewById(R.id.tv_region);
        // The phone is typed only once the region label has text.
        await("phone rules", () -> region.getText().length() > 0);
        View root = bind.getWindow().getDecorView();
        type(root, R.id.et_phone, "13600136000");
        click(root, R.id.btn_confirm);

        SendCaptchaActivity page = support.next(bind, SendCaptchaActivity.class);
        // Fetches the code the stub server recorded for the phone with the 86 prefix; null would
        // mean no SMS went out.
        String code = AccountApi.lastSmsCode("86-13600136000", "41");
        assertNotNull(code);
        CaptchaLayout boxes = page.findViewById(R.id.CaptchaLayout);
        // Each character goes into its own child box in order, after focusing it; for example, a
        // code "4821" puts 4, 8, 2 and 1 into boxes 0 to 3.
        for (int i = 0; i < code.length(); i++) {
            TextView box = (TextView) boxes.getChildAt(i);
            box.requestFocus();
            box.setText(String.valueOf(code.charAt(i)));
        }

        await("login", () -> support.events.first(LoginSuccessEvent.class) != null);
        // The stub now holds a user under the bound phone. Its openid shows the WeChat account was
        // linked, and UserManager shows that same user is signed in.
        AccountApi.User user = AccountApi.userByPhone("86-13600136000");
        assertEquals("openid-bob", user.wechatOpenId);
        assertEquals(user.id, UserManager.getUserID());
    }
}
