/*
 * Logs in through the chooser's Facebook row with a profile given to UMShareAPI. It then checks
 * that the server created a user named after the profile, that this user is the logged-in one, and
 * that the event reports type "fb" and is not an H5 login.
 */
package com.dralabex.account.login;

import android.app.Application;

import com.dralabex.account.R;
import com.dralabex.account.login.account.UserManager;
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, sdk = 35, qualifiers = "en-rUS")
public class FacebookLoginTest {
    private LoginTestSupport support;

    @Before
    public void setUp() {
        // Each test gets a fresh support, which starts StubServer and resets AccountApi.
        support = new LoginTestSupport(Locale.US);
    }

    @After
    public void tearDown() {
        support.close();
    }

    @Test
    public void facebookAccountIsRegisteredAndLoggedIn() {
        Map<String, String> profile = new HashMap<>();
        profile.put("uid", "fb-1001");
        profile.put("token", "fb-token");
        profile.put("name", "Carl");
        profile.put("iconurl", "https://img.example/carl.png");
        // No user is added beforehand, so the login has to register one from this profile.
        UMShareAPI.answerPlatformInfo(SHARE_MEDIA.FACEBOOK, profile);

        StartLoginActivity chooser = support.openLogin();
        click(chooser.getWindow().getDecorView(), R.id.ll_fb);

        await("login", () -> support.events.first(LoginSuccessEvent.class) != null);
        // Read again after the wait, because the await condition only returns a boolean.
        LoginSuccessEvent event = support.events.first(LoginSuccessEvent.class);
        String userId = event.getAccount().getUserId();
        // "Carl" comes from the profile's "name" key, which shows that the server received the
        // platform profile.
        assertEquals("Carl", AccountApi.userById(userId).nickname);
        assertEquals(userId, UserManager.getUserID());
        assertEquals("fb", event.getExInfo().getType());
        assertFalse(event.isH5());
    }
}
