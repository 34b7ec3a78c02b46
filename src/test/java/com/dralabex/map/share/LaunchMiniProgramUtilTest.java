/*
 * Checks the mini-program launch helper against the fake WeChat app. With the fake installed and
 * ShareUtils initialised, the launch returns no error and records a request. Without the fake, the
 * helper returns the not-installed string and records nothing.
 */
package com.dralabex.map.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.dralabex.map.FakeWeChatApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchMiniProgramUtilTest {

    @Test
    public void launchRequestCarriesIdPathAndType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeWeChatApp.install();
        ShareUtils.init(app, app.getCacheDir().getPath());

        String error = LaunchMiniProgramUtil.launchMiniProgram(app, "gh_trip01", "pages/order?id=7", 2);

        assertNull(error);
        // last returns the most recent request with this name, and the second test expects null
        // when none was sent.
        String[] req = FakeWeChatApp.last("launchWXMiniprogram");
        // [path, appId (the manifest's weChatId), userName, path, type, extData]
        assertArrayEquals(new String[]{"launchWXMiniprogram", "", "gh_trip01", "pages/order?id=7", "2"},
                java.util.Arrays.copyOf(req, 5));
    }

    @Test
    public void withoutWeChatTheUserIsToldAndNothingIsSent() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the record is cleared, and install is not called, so this launch finds no WeChat
        // app.
        FakeWeChatApp.REQUESTS.clear();

        String error = LaunchMiniProgramUtil.launchMiniProgram(app, "gh_trip01", "", 0);

        assertEquals(app.getString(com.dralabex.map.R.string.wechat_mini_pro_no_install), error);
        assertNull(FakeWeChatApp.last("launchWXMiniprogram"));
    }
}
