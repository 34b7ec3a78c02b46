/*
 * Exercises the normal web page fragment through WebViewTestSupport, which hosts it and records
 * page-helper calls, with both recording shadows active. setUp clears the loaded list and opens
 * the fragment on an order page with a fixed title. Each test then drives the fragment's web view
 * client, chrome client, JavaScript bridge, event bus subscriptions or more menu. It checks the
 * loaded URLs, started intents, helper calls and view states. tearDown closes the support.
 */
package com.dralabex.map.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dralabex.account.login.account.Account;
import com.dralabex.account.login.event.LoginSuccessEvent;
import com.dralabex.account.login.event.LogoutSuccessEvent;
import com.dralabex.map.webview.interfaces.JsInterface;
import com.dralabex.module.common.file.SDCardUtils;
import com.dralabex.module.common.other.CommonConstants;
import com.shehuan.nicedialog.NiceDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingWebViewShadow.class, RecordingMediaStoreShadow.class})
public class WebViewNormalFragmentTest {

    // Used as the page loaded in setUp, as the link the hit test reports, and as the share URL.
    private static final String PAGE = "https://m.carhire.example/app/order.html?id=5";

    private WebViewTestSupport support;
    private WebViewNormalFragment page;

    @Before
    public void setUp() {
        // Cleared before open, so LOADED holds only the loads made during this test.
        RecordingWebViewShadow.LOADED.clear();
        support = new WebViewTestSupport();
        // This given title is expected to stay in the title bar over any title the page reports.
        page = support.open(new WebViewNormalFragment(), PAGE, "订单");
    }

    @After
    public void tearDown() {
        support.close();
    }

    @Test
    public void pageOpensWithTitleBarProgressAndThe404ViewOnFailure() {
        View root = page.getView();
        assertTrue(RecordingWebViewShadow.LOADED.contains(PAGE));
        assertEquals(View.VISIBLE, root.findViewById(R.id.title_layout).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.back).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.progress).getVisibility());
        // the page is in the foreground: the page is told it is not hidden
        assertTrue(RecordingWebViewShadow.loadedContaining("visibilitychange', '{\"hidden\":false}"));

        WebView webView = page.getSystemWebView();
        WebViewTestSupport.web(page).getWebChromeClient().onReceivedTitle(webView, "Order page");
        assertEquals("订单", page.mTitle.getText().toString());

        root.findViewById(R.id.back_home).performClick();
        assertTrue(support.helper.calls.contains("gotoHomePage"));

        // After error code -2, the reload button is shown and the web view is hidden.
        WebViewTestSupport.web(page).getWebViewClient().onReceivedError(webView, -2, "no network", PAGE);
        assertEquals(View.VISIBLE, root.findViewById(R.id.webview_reload_btn).getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        root.findViewById(R.id.webview_reload_btn).performClick();
        assertEquals(1, WebViewTestSupport.web(page).getReloadInvocations());
        // A reload click calls reload exactly once and hides the button's container as INVISIBLE
        // rather than GONE.
        assertEquals(View.INVISIBLE, ((View) root.findViewById(R.id.webview_reload_btn).getParent()).getVisibility());
    }

    @Test
    public void linksAreRouted() {
        WebView webView = page.getSystemWebView();
        ShadowWebView web = WebViewTestSupport.web(page);
        WebViewClient client = web.getWebViewClient();
        // Makes the web view report an anchor link as its hit test result before each routed URL.
        web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, PAGE));

        // The login URL becomes an openLoginView call carrying the ref value "orders", and the
        // page is also closed.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://m.carhire.example/account/login.php?ref=orders&goback=1"));
        assertTrue(support.helper.calls.contains("openLoginView:orders"));
        assertTrue(support.helper.calls.contains("closeFragment"));

        // A weixin: URL starts an ACTION_VIEW intent with that URL as its data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://dl/business"));
        Intent wechat = Shadows.shadowOf(support.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wechat.getAction());
        assertEquals(Uri.parse("weixin://dl/business"), wechat.getData());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zentaFen"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "com.example.store.Details";
        // Registers an app that handles the market intent, so the URL resolves and the intent is
        // started.
        Shadows.shadowOf(support.app.getPackageManager()).addResolveInfoForIntent(market, store);
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.zentaFen"));
        assertEquals(market.getData(), Shadows.shadowOf(support.activity).getNextStartedActivity().getData());

        // once the page has loaded, another link opens in a new page
        page.loadingFinish(PAGE);
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://m.carhire.example/app/detail.html?id=9"));
        // A URL that already has a query gets "&_online=1" appended to it.
        assertEquals("https://m.carhire.example/app/detail.html?id=9&_online=1",
                support.helper.webViews.get(support.helper.webViews.size() - 1).getString(WebViewNormalFragment.KEY_URL));
        // a link whose only query is the online flag gets the flag anew after "?"
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://m.carhire.example/app/list.html?_online=0"));
        // "list.html?_online=0" becomes "list.html?_online=1", not "?_online=0&_online=1".
        assertEquals("https://m.carhire.example/app/list.html?_online=1",
                support.helper.webViews.get(support.helper.webViews.size() - 1).getString(WebViewNormalFragment.KEY_URL));
    }

    @Test
    public void customerServicePagesGetTheCustomUserAgent() {
        // A second page on a kf5 host, opened with no title, gets the custom user agent. The order
        // page keeps the helper's getUserAgent value.
        WebViewNormalFragment service = support.open(new WebViewNormalFragment(), "https://carhire.kf5.example/chat", null);
        assertEquals("custom-ua", service.getSystemWebView().getSettings().getUserAgentString());
        assertEquals(support.helper.getUserAgent(), page.getSystemWebView().getSettings().getUserAgentString());
    }

    @Test
    public void cordovaJsRequestIsAnsweredWithTheBundledCordovaJs() throws Exception {
        WebViewClient client = WebViewTestSupport.web(page).getWebViewClient();
        // The "?v=3" query does not stop the request from being intercepted.
        WebResourceResponse response = client.shouldInterceptRequest(page.getSystemWebView(),
                "https://m.carhire.example/static/bundles/zzcjssdk/zzc-cordova.js?v=3");
        assertNotNull(response);
        assertEquals("*", response.getResponseHeaders().get("Access-Control-Allow-Origin"));
        byte[] expected;
        try (InputStream in = support.app.getAssets().open("www/cordova.js")) {
            expected = in.readAllBytes();
        }
        // The response body must match the bundled www/cordova.js asset byte for byte.
        assertArrayEquals(expected, response.getData().readAllBytes());
        assertTrue(new String(expected, "UTF-8").contains("PLATFORM_VERSION_BUILD_LABEL = '10.1.1'"));
    }

    @Test
    public void zentafenBridgeSavesTheOrderPicture() {
        // The bridge is fetched by the name it was registered under, "zentafen".
        JsInterface bridge = (JsInterface) WebViewTestSupport.web(page).getJavascriptInterface("zentafen");
        bridge.saveOrderPicture();
        ShadowLooper.idleMainLooper();
        File dir = new File(new File(SDCardUtils.getDralabexSDCardDir(support.app), CommonConstants.CHILD_DRALABEX_DIR), "OrderPic");
        // Only files named IMG_, eight digits, an underscore, six digits, then .jpg count, and
        // exactly one must exist.
        File[] saved = dir.listFiles((d, name) -> name.matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        // The saved file's absolute path must also have been handed to the gallery insert.
        assertTrue(RecordingMediaStoreShadow.INSERTED.contains(saved[0].getAbsolutePath()));
        assertEquals(support.app.getString(R.string.tips_save_car_order), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginAndLogoutEventsReloadThePage() {
        EventBus.getDefault().post(new LogoutSuccessEvent());
        ShadowLooper.idleMainLooper();
        // A logout reloads the page once and loads a script containing "after-logout".
        assertEquals(1, WebViewTestSupport.web(page).getReloadInvocations());
        assertTrue(RecordingWebViewShadow.loadedContaining("after-logout"));

        Account account = new Account();
        account.setUserId("u42");
        account.setJs("javascript:window.onAppLogin && window.onAppLogin('u42')");
        // A login loads a script containing "after-login" as well as the account's own js string.
        EventBus.getDefault().post(new LoginSuccessEvent(false, null, account, null));
        ShadowLooper.idleMainLooper();
        assertTrue(RecordingWebViewShadow.loadedContaining("after-login"));
        assertTrue(RecordingWebViewShadow.loadedContaining("window.onAppLogin('u42')"));
    }

    @Test
    public void moreMenuHomeAndShareEntries() {
        // a page opened by Flutter with its share parameters: the "more" menu has share and home
        ArrayList<Map<String, String>> share = new ArrayList<>();
        for (String media : new String[]{"wechat", "wechatMoment"}) {
            Map<String, String> m = new HashMap<>();
            m.put("shareType", "webpage");
            m.put("shareMediaType", media);
            m.put("title", "Trip");
            m.put("shareUrl", PAGE);
            share.add(m);
        }
        Bundle args = new Bundle();
        args.putString(WebViewNormalFragment.KEY_URL, PAGE);
        args.putSerializable(WebViewNormalFragment.FLUTTER_CUSTOM_SHARE_PARAM, share);
        page = support.open(new WebViewNormalFragment(), args);
        // Advances device time by 2 s so that setup of the more button posted for later has run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, page.mbrowserSetting.getVisibility());
        page.getView().findViewById(R.id.mbrowser_setting).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView menu = menu();
        // Two entries, share and home, as the comment above says.
        assertEquals(2, menu.getAdapter().getItemCount());

        clickEntry(menu, "分享");
        Fragment sheet = support.activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NiceDialog).findFirst().orElse(null);
        assertNotNull(sheet);
        sheet.requireView().findViewById(R.id.cancel).performClick();
        ShadowLooper.idleMainLooper();
        // Cancel must dismiss the share sheet, so it is no longer added to the activity.
        assertFalse(((DialogFragment) sheet).isAdded());

        // The menu is opened again and looked up anew before choosing home.
        page.getView().findViewById(R.id.mbrowser_setting).performClick();
        ShadowLooper.idleMainLooper();
        clickEntry(menu(), support.app.getString(R.string.btn_list_home));
        assertTrue(support.helper.calls.contains("gotoHomePage"));
    }

    // Searches every window the window manager holds for a shown view containing the more-menu
    // list. measure(0, 0) leaves both sizes unspecified, and layout at 400x800 makes the adapter
    // create its rows. Throws if no shown window holds the list.
    private RecyclerView menu() {
        ShadowWindowManagerImpl wm = Shadow.extract(support.activity.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            View list = v.findViewById(R.id.recycler_more_message);
            if (list != null && v.isShown()) {
                RecyclerView recycler = (RecyclerView) list;
                recycler.measure(0, 0);
                recycler.layout(0, 0, 400, 800);
                return recycler;
            }
        }
        throw new AssertionError("the more menu is not shown");
    }

    // Compares the exact text of each laid-out row, then clicks the row's item_layout rather than
    // the text view and idles the looper. Rows not laid out are never checked. Throws when no row
    // matches.
    private static void clickEntry(RecyclerView menu, String title) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            if (title.equals(((android.widget.TextView) item.findViewById(R.id.text)).getText().toString())) {
                item.findViewById(R.id.item_layout).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }
}
