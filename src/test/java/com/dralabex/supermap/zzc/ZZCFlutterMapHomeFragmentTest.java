package com.dralabex.supermap.zzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dralabex.account.login.AccountManageUtils;
import com.dralabex.account.login.account.Account;
import com.dralabex.account.login.event.LoginSuccessEvent;
import com.dralabex.account.login.event.LogoutSuccessEvent;
import com.dralabex.module.common.network.UrlConstants;
import com.dralabex.module.common.system.AppInfo;
import com.dralabex.supermap.base.listener.SuperMapEventListenerImpl;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/**
 * The map home fragment a host app embeds, joined as the README's host example does it: its map comes up,
 * Dart can ask for the login status and the account module's login events reach Dart.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (a config of its own): the host is another program, whose flavour ("" here) the shared
// library keeps in statics that the app's own tests must not inherit.
@Config(application = Application.class, instrumentedPackages = "com.dralabex.supermap.zzc")
public class ZZCFlutterMapHomeFragmentTest {
    private static final String MAIN = "com.dralabex.supermap/framework/main";

    @Test
    public void loginAndLogoutReachTheFlutterViews() throws Exception {
        StubServer.start();
        // the host's Application.onCreate
        Application app = RuntimeEnvironment.getApplication();
        FlutterAARUtil.INSTANCE.init(app, "host-map-token", 1, false);
        FlutterAARUtil.INSTANCE.initFlutterEventHelper(SuperMapEventListenerImpl::new);
        AccountManageUtils.init(app, false, UrlConstants.USER_AGENT, 4, AppInfo.AES_ENDOCE_ID, (activity, url, title) -> { });
        // a host screen
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout root = new FrameLayout(host);
        root.setId(View.generateViewId());
        host.setContentView(root);
        host.getSupportFragmentManager().beginTransaction()
                .add(root.getId(), ZZCFlutterMapHomeFragment.newInstance(Uri.parse("https://maps.example/c/p/10000003/map"), 0))
                .commitNow();

        FlutterEngine mainEngine = null;
        for (int i = 0; i < 500 && (mainEngine = ScreensTest.engine(host, MAIN)) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("the map home's Flutter view", mainEngine);
        DartExecutor main = mainEngine.getDartExecutor();
        assertEquals(false, main.callFromDart(MAIN, "queryLoginStatus", null).value);

        // the storage permission the map asks for is answered to the fragment, which hands it to Flutter
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(host).getLastRequestedPermission();
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        boolean delivered = false;
        for (FlutterEngine engine : FlutterEngine.getLiveEngines()) {
            delivered |= engine.getAttachedActivity() == host && engine.getDeliveredResults().contains("permissions:20001");
        }
        assertTrue(delivered);

        EventBus.getDefault().post(new LoginSuccessEvent(false, null, new Account(), null));
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonMap("isLogin", true), last(main.sentToDart(MAIN)).arguments);
        EventBus.getDefault().post(new LogoutSuccessEvent());
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonMap("isLogin", false), last(main.sentToDart(MAIN)).arguments);
    }

    private static MethodCall last(List<MethodCall> calls) {
        MethodCall found = null;
        for (MethodCall c : calls) {
            if (c.method.equals("onLoginStateChange")) {
                found = c;
            }
        }
        return found;
    }
}
