/*
 * Checks that WXPayUtils.preEntrust reaches WeChat. FakeWeChatApp installs a WeChat package and a
 * provider that logs each query. The test then reads the last request on the openBusinessWebview
 * path.
 */
package com.dralabex.map.pay.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.dralabex.map.FakeWeChatApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXPayUtilsTest {

    @Test
    public void preEntrustRequestReachesWeChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeWeChatApp.install();

        WXPayUtils.INSTANCE.init(app, "wx_test_app");
        WXPayUtils.INSTANCE.preEntrust(app, "pre_9f2c", 12);

        String[] req = FakeWeChatApp.last("openBusinessWebview");
        assertNotNull(req);
        // [path, appId, businessType, queryInfo JSON]
        assertEquals("wx_test_app", req[1]);
        // The business type 12 arrives as the string "12", since the provider keeps arguments as
        // strings.
        assertEquals("12", req[2]);
        assertEquals("pre_9f2c", new JSONObject(req[3]).getString("pre_entrustweb_id"));
    }
}
