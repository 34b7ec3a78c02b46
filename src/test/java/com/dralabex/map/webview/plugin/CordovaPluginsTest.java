/*
 * Drives each Cordova plugin a WebView page uses through the page's own plugin manager, with a
 * recording callback. Each test checks the reply, the page helper's records, the JavaScript loaded
 * into the page, toasts, dialogs and started activities. setUp clears the recorded loads, opens a
 * WebViewNormalFragment on a fixed page URL and subscribes to three event types; tearDown
 * unsubscribes and closes the host. Replies that come from other threads are waited for with
 * WebViewTestSupport.await before being read.
 */
package com.dralabex.map.webview.plugin;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.account.login.account.UserManager;
import com.dralabex.map.webview.R;
import com.dralabex.map.webview.RecordingWebViewShadow;
import com.dralabex.map.webview.WebViewNormalFragment;
import com.dralabex.map.webview.WebViewTestSupport;
import com.dralabex.map.webview.WebViewTestSupport.Reply;
import com.dralabex.map.webview.chat.answerUserQuestion.InputCommunityAnswerFragment;
import com.dralabex.map.webview.event.QuestionSearchEvent;
import com.dralabex.map.webview.event.RefreshEvent;
import com.dralabex.map.webview.event.VisibilityEvent;
import com.dralabex.supermap.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMWeb;
import com.dralabex.map.photo.ui.PreviewPhotoFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Each plugin a page calls, through Cordova's plugin manager with a callback, as the page's bridge calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class)
public class CordovaPluginsTest {

    private static final String PAGE = "https://m.carhire.example/app/trip.html";

    private WebViewTestSupport support;
    private WebViewNormalFragment page;
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        RecordingWebViewShadow.LOADED.clear();
        support = new WebViewTestSupport();
        page = support.open(new WebViewNormalFragment(), PAGE, null);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        support.close();
    }

    /**
     * Only these three event types are collected, in the order they are posted.
     */
    @Subscribe
    public void on(QuestionSearchEvent e) {
        events.add(e);
    }

    @Subscribe
    public void on(RefreshEvent e) {
        events.add(e);
    }

    @Subscribe
    public void on(VisibilityEvent e) {
        events.add(e);
    }

    /**
     * Shorthand for calling a plugin on this test's page without the handled flag.
     */
    private Reply exec(String service, String action, String args) throws Exception {
        return WebViewTestSupport.exec(page, service, action, args);
    }

    /**
     * Parses the first reply as a JSON object; this throws when no reply has come or the text is
     * not an object.
     */
    private static JSONObject json(Reply reply) throws Exception {
        return new JSONObject(reply.first());
    }

    @Test
    public void localStorageSetGetAndClean() throws Exception {
        // A null value is refused with state -1.
        assertEquals(-1, json(exec("LocalStorageSetItemPlugin", "base_localStorageSetItem", "[\"city\",null]")).getInt("state"));
        assertEquals(0, json(exec("LocalStorageSetItemPlugin", "base_localStorageSetItem", "[\"city\",\"Hangzhou\"]")).getInt("state"));
        // a later call with a missing value fails again (the earlier success is not reported)
        assertEquals(-1, json(exec("LocalStorageSetItemPlugin", "base_localStorageSetItem", "[\"city\",null]")).getInt("state"));
        JSONObject got = json(exec("LocalStorageGetItemPlugin", "base_localStorageGetItem", "[\"city\"]"));
        assertEquals(0, got.getInt("state"));
        assertEquals("Hangzhou", got.getString("data"));
        // Cleaning answers state 0 because the helper's store held the city entry. The read after
        // it finds no value and gives -1.
        assertEquals(0, json(exec("LocalStorageCleanPlugin", "base_localStorageClean", "[]")).getInt("state"));
        assertEquals(-1, json(exec("LocalStorageGetItemPlugin", "base_localStorageGetItem", "[\"city\"]")).getInt("state"));
    }

    @Test
    public void tripDataSetAndGetAll() throws Exception {
        // A null trip id gets state -1; the recording helper itself answers false for one.
        assertEquals(-1, json(exec("SetTripDataPlugin", "setTripData", "[null,null]")).getInt("state"));
        assertEquals(0, json(exec("SetTripDataPlugin", "setTripData", "[\"t1\",\"{\\\"days\\\":3}\"]")).getInt("state"));
        assertEquals("{\"days\":3}", support.helper.trips.get("t1"));
        // The helper builds the text from the three numbers and the stored trips, so the reply
        // echoes 20, 2 and 86 and holds the stored trip as its first array element.
        JSONObject all = new JSONObject(exec("TripGetAllTripDataPlugin", "getAllTripData", "[20,2,86]").first());
        assertEquals(20, all.getInt("limit"));
        assertEquals(2, all.getInt("offset"));
        assertEquals(86, all.getInt("type"));
        assertEquals(3, all.getJSONArray("trips").getJSONObject(0).getInt("days"));
    }

    @Test
    public void tipClipboardActionSheetAndTitles() throws Exception {
        // The tip shows a long toast at once and replies only later. Nothing is in the reply until
        // three seconds of main-looper time have run.
        Reply tip = exec("ShowTipPlugin", "nativeshowtip", "[\"Saved\",3000]");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertTrue(tip.results.isEmpty());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("finish", tip.first());

        exec("SetNativeClipboardPlugin", "setNativeClipboard", "[\"code 42\"]");
        // The clipboard holds the text, and a confirmation toast follows.
        ClipboardManager clipboard = (ClipboardManager) support.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(support.app.getString(R.string.toast_clipboard), ShadowToast.getTextOfLatestToast());

        // The first argument lists the sheet's buttons; the other three are passed as a page would
        // give them.
        Reply sheet = exec("ShowActionSheetPlugin", "showActionSheet", "[[\"Edit\",\"Delete\",\"Cancel\"],2,1,\"Trip\"]");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // findText walks the dialog's views for the button labelled Delete. The reply's data is
        // that button's position, 1, in the list.
        findText(dialog.getWindow().getDecorView(), "Delete").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, json(sheet).getInt("data"));
        assertEquals(0, json(sheet).getInt("state"));
        assertFalse(dialog.isShowing());

        // The title change reaches mTitle only after the looper is idled. A null title answers -1.
        assertEquals(0, json(exec("NativeSetWevViewTitlePlugin", "webviewtitle", "[\"My trip\"]")).getInt("state"));
        ShadowLooper.idleMainLooper();
        assertEquals("My trip", page.mTitle.getText().toString());
        assertEquals(-1, json(exec("NativeSetWevViewTitlePlugin", "webviewtitle", "[null]")).getInt("state"));

        // With true and a URL the title becomes clickable and opens that URL through the helper's
        // journey page.
        assertEquals(0, json(exec("SetWevViewTitlePlugin", "settitle", "[\"Journey\",true,\"https://m.carhire.example/journey\"]")).getInt("state"));
        ShadowLooper.idleMainLooper();
        assertEquals("Journey", page.mTitle.getText().toString());
        page.mTitle.performClick();
        assertTrue(support.helper.calls.contains("showJourneyCommonWebFragment:https://m.carhire.example/journey"));
    }

    @Test
    public void loginSuccessAndLogout() throws Exception {
        // Login replies "finish", stores the user id and loads into the page something containing
        // after-login.
        Reply login = exec("NativeWebLoginSuccessPlugin", "loginsuccess", "[\"u7\",\"phone\"]");
        assertEquals("finish", login.first());
        assertEquals("u7", UserManager.getUserID());
        assertTrue(RecordingWebViewShadow.loadedContaining("after-login"));

        boolean[] handled = new boolean[1];
        // Logout is checked through the handled flag. Its effects are the cleared user id, the
        // account page closed by URL, and the login activity started from the application context.
        WebViewTestSupport.exec(page, "NativeWebLogoutSuccessPlugin", "logout", "[]", handled);
        assertTrue(handled[0]);
        assertEquals("", UserManager.getUserID());
        assertTrue(support.helper.calls.contains("closeFragmentByUrl:?m=account"));
        Intent next = Shadows.shadowOf(support.app).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("StartLoginActivity"));
    }

    @Test
    public void socialLoginForWechatAndFacebook() throws Exception {
        Map<String, String> wechat = new HashMap<>();
        wechat.put("accessToken", "wx-token");
        wechat.put("openid", "o-1");
        wechat.put("uid", "union-1");
        wechat.put("name", "Li");
        // Gives the share API the info it answers for WeChat. The plugin hands accessToken, openid
        // and uid back as access_token, openid and unionid.
        UMShareAPI.answerPlatformInfo(SHARE_MEDIA.WEIXIN, wechat);
        Reply wx = exec("SocialSnsLoginPlugin", "appSocialSnsLogin", "[\"wechat\"]");
        WebViewTestSupport.await("wechat login", () -> !wx.results.isEmpty());
        JSONObject wxData = json(wx).getJSONObject("data");
        assertEquals("wx-token", wxData.getString("access_token"));
        assertEquals("o-1", wxData.getString("openid"));
        assertEquals("union-1", wxData.getString("unionid"));

        Map<String, String> facebook = new HashMap<>();
        facebook.put("uid", "fb-9");
        facebook.put("name", "Ann");
        UMShareAPI.answerPlatformInfo(SHARE_MEDIA.FACEBOOK, facebook);
        Reply fb = exec("SocialSnsLoginPlugin", "appSocialSnsLogin", "[\"facebook\"]");
        WebViewTestSupport.await("facebook login", () -> !fb.results.isEmpty());
        assertEquals(0, json(fb).getInt("state"));
        assertTrue(json(fb).get("data").toString().contains("fb-9"));

        // the user backs out of the platform app: an empty answer
        Reply cancelled = exec("SocialSnsLoginPlugin", "appSocialSnsLogin", "[\"wechat\"]");
        WebViewTestSupport.await("cancelled login", () -> !cancelled.results.isEmpty());
        assertEquals(0, json(cancelled).length());
    }

    @Test
    public void payActionsReachTheServerAndReportUnpaid() throws Exception {
        // the pay server got the order and channel, and answers that it is not paid
        Reply alipay = exec("OrderPayPlugin", "alipay", "[\"ord-1\",\"w_deposit_wap\"]");
        WebViewTestSupport.await("alipay result", () -> RecordingWebViewShadow.loadedContaining("zzcAppMoneyPayCallBack('ord-1','-1','unpaid')"));
        assertEquals("ord-1", alipay.first());

        Reply wxpay = exec("OrderPayPlugin", "wxpay", "[\"ord-2\",\"w_app\"]");
        WebViewTestSupport.await("wxpay result", () -> RecordingWebViewShadow.loadedContaining("zzcAppMoneyPayCallBack('ord-2','-1'"));
        // The page load and the callback reply come by different paths, so each is awaited on its
        // own.
        WebViewTestSupport.await("wxpay ack", () -> !wxpay.results.isEmpty());
        assertEquals("ord-2", wxpay.first());

        // an order the server cannot sign (no order number): the page hears of a failure
        exec("OrderPayPlugin", "alipay", "[\"\",\"w_deposit_wap\"]");
        WebViewTestSupport.await("refused order", () -> RecordingWebViewShadow.loadedContaining("zzcAppMoneyPayCallBack('','-1','missing order_sn or channel')"));

        // Alipay (V2): the Alipay SDK does not confirm the payment, so the page hears of a failure
        exec("OrderPayPlugin", "alipayV2", "[\"app_id=1&biz_content=%7B%7D&sign=s\"]");
        WebViewTestSupport.await("alipay V2 result", () -> RecordingWebViewShadow.loadedContaining("zzcAppMoneyPayCallBack('','-1',"));

        // The two app checks answer differently here. The Alipay one loads
        // zzcAppMoneyPayAliyPayApp() into the page, and the WeChat one toasts that WeChat must be
        // installed first.
        exec("OrderPayPlugin", "alipayappcheck", "[]");
        assertTrue(RecordingWebViewShadow.loadedContaining("zzcAppMoneyPayAliyPayApp()"));
        exec("OrderPayPlugin", "wxpayappcheck", "[]");
        assertEquals(support.app.getString(R.string.install_wechat_first), ShadowToast.getTextOfLatestToast());

        // WeChat pay (V2): WeChat reports back through its pay callback; the user paid
        String payInfo = "[\"{\\\"appid\\\":\\\"wx1\\\",\\\"noncestr\\\":\\\"n\\\",\\\"package\\\":\\\"Sign=WXPay\\\",\\\"partnerid\\\":\\\"p\\\",\\\"prepayid\\\":\\\"pp\\\",\\\"timestamp\\\":\\\"1\\\",\\\"sign\\\":\\\"s\\\"}\"]";
        // Both the V2 and the V1 plugin start a WeChat payment with the same pay info, so one
        // answer from WeChat reaches both.
        Reply v2 = exec("OrderPayV2Plugin", "wxpayV2", payInfo);
        exec("OrderPayPlugin", "wxpayV2", payInfo);
        weChatAnswersPay(PayResp.ErrCode.ERR_OK, "paid");
        WebViewTestSupport.await("wechat pay result", () -> !v2.results.isEmpty());
        // The V2 reply's data is itself JSON text, so it is parsed a second time to read errCode.
        JSONObject data = new JSONObject(json(v2).getString("data"));
        assertEquals(String.valueOf(PayResp.ErrCode.ERR_OK), data.getString("errCode"));
        // the V1 plugin tells the page in its statuses, 1 paid and 0 cancelled (no order id is known for a V2 payment)
        assertTrue(RecordingWebViewShadow.loadedContaining("zzcAppMoneyPayCallBack('','1','paid')"));
        // A cancel code becomes status 0 for the V1 plugin.
        weChatAnswersPay(PayResp.ErrCode.ERR_USER_CANCEL, "cancelled");
        assertTrue(RecordingWebViewShadow.loadedContaining("zzcAppMoneyPayCallBack('','0','cancelled')"));
    }

    /** WeChat, back from its pay screen, starts the app's pay callback with its answer. */
    private void weChatAnswersPay(int errCode, String errStr) {
        // The pay answer is written into the bundle in the form the WeChat SDK carries between
        // apps.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        answer.targetPkgName = support.app.getPackageName();
        answer.targetClassName = answer.targetPkgName + ".wxapi.WXPayEntryActivity";
        // The wrapper reports WeChat's package name, so the message is sent as if from WeChat;
        // send starts the app's pay entry activity.
        MMessageActV2.send(new ContextWrapper(support.app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, answer);
        // The started intent is replayed into a built WXPayEntryActivity, whose setup hands the
        // answer on to the waiting pay plugins.
        Robolectric.buildActivity(WXPayEntryActivity.class, Shadows.shadowOf(support.app).getNextStartedActivity()).setup();
    }

    @Test
    public void shareAndImageViewer() throws Exception {
        // The last argument names the platforms offered, here only one, so the menu's first item
        // is QZone.
        Reply share = exec("UmengSharePlugin", "share",
                "[\"Trip\",\"Three days\",\"https://poi-img.example/1.jpg\",false,null,null,\"https://m.carhire.example/trip/1\",[\"qqzone\"]]");
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        RecyclerView platforms = menu.findViewById(com.dralabex.map.R.id.share_rv);
        // Measured and laid out by hand so the RecyclerView creates the item views clicked below.
        platforms.measure(0, 0);
        platforms.layout(0, 0, 600, 400);
        // Sets a success result for QZone before the click.
        ShareAction.answerShare(SHARE_MEDIA.QZONE, ShareAction.Answer.RESULT);
        platforms.getChildAt(0).performClick();
        // the platform answers on the main thread, the plugin replies from Cordova's thread pool
        WebViewTestSupport.await("share result", () -> !share.results.isEmpty());
        assertEquals("分享成功", json(share).getString("message"));
        assertEquals(SHARE_MEDIA.QZONE, ShareAction.last().getPlatform());
        // The shared web link is the page URL passed in the arguments.
        assertEquals("https://m.carhire.example/trip/1", ((UMWeb) ShareAction.last().getMedia()).toUrl());

        String images = "[\"Lake\",[{\"url\":\"https://poi-img.example/1.jpg\",\"description\":\"West Lake\"}],\"1\"]";
        exec("ImageViewerPlugin", "imageviewer", images);
        ShadowLooper.idleMainLooper();
        PreviewPhotoFragment viewer = (PreviewPhotoFragment) support.helper.fragments.get(0);
        // The viewer gets the plugin's arguments as JSON text. The expected side also goes through
        // JSONArray.toString, so both texts have the same formatting.
        assertEquals(new org.json.JSONArray(images).toString(), viewer.getArguments().getString(PreviewPhotoFragment.KEY_PRESHARE_PHOTO));
    }

    @Test
    public void appChecksAndMarket() throws Exception {
        // The app's own name is found, wechat is not installed here, and an unknown name answers
        // false.
        assertTrue(json(exec("PhoneIsExistAppPlugin", "phoneIsExistApp", "[\"dralabex\"]")).getBoolean("data"));
        assertFalse(json(exec("PhoneIsExistAppPlugin", "phoneIsExistApp", "[\"wechat\"]")).getBoolean("data"));
        assertFalse(json(exec("PhoneIsExistAppPlugin", "phoneIsExistApp", "[\"unknown\"]")).getBoolean("data"));

        Intent store = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.zentaFen"));
        android.content.pm.ResolveInfo storeApp = new android.content.pm.ResolveInfo();
        storeApp.activityInfo = new android.content.pm.ActivityInfo();
        storeApp.activityInfo.packageName = "com.example.store";
        storeApp.activityInfo.name = "com.example.store.Details";
        // Registers an app that resolves the store intent, so the plugin finds a market to open.
        Shadows.shadowOf(support.app.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        exec("OpenAppMarketPlugin", "open", "[\"zentafen\"]");
        Intent market = Shadows.shadowOf(support.activity).getNextStartedActivity();
        // zentafen maps to the package id in the market URL; the activity is started from the host
        // activity.
        assertTrue(market.getDataString().contains("com.zentaFen"));
    }

    @Test
    public void mapHelperPluginsReachThePageHelper() throws Exception {
        // Each plugin forwards its arguments to the page helper; the idle runs forwards posted to
        // the main thread.
        exec("LookUserLocationPlugin", "look", "[\"121.47,31.23\"]");
        exec("OpenMapDownloadPagePlugin", "open", "[]");
        exec("OpenMapNavigationPagePlugin", "open", "[121.4737021,31.2303904,\"People's Square\"]");
        exec("ShowTravelPlanPoiPlugin", "show", "[\"{\\\"poi_id\\\":5}\"]");
        ShadowLooper.idleMainLooper();
        List<String> calls = support.helper.calls;
        assertTrue(calls.contains("showPoiFromWebViewChat:121.47,31.23"));
        assertTrue(calls.contains("openMapDownloadPage:true"));
        assertTrue(calls.contains("openNavigationPage:121.4737021,31.2303904,People's Square"));
        assertTrue(calls.contains("openTravelPlanPoi:{\"poi_id\":5}"));
    }

    @Test
    public void stopLoadingUpdatePageAndVisitorMode() throws Exception {
        // Set to false first, so the plugin's change to true can be seen.
        page.isFinishFlag = false;
        Reply stop = exec("StopLoadingPlugin", "stop_loading", "[]");
        assertEquals(0, json(stop).getInt("state"));
        assertTrue(page.isFinishFlag);

        Reply update = exec("UpdatePagePlugin", "update", "[\"order\",1]");
        assertEquals("Success", json(update).getString("message"));
        boolean[] handled = new boolean[1];
        // An action UpdatePagePlugin does not know is not handled.
        WebViewTestSupport.exec(page, "UpdatePagePlugin", "refresh", "[]", handled);
        assertFalse(handled[0]);

        Reply visitor = exec("UserVisitorModePlugin", "appUserVisitorMode", "[]");
        // The visitor-mode reply comes on another thread as an empty string, and a VisibilityEvent
        // with visible true is posted.
        WebViewTestSupport.await("visitor mode reply", () -> !visitor.results.isEmpty());
        assertEquals("", visitor.first());
        assertTrue(((VisibilityEvent) events.stream().filter(e -> e instanceof VisibilityEvent).findFirst().get()).isVisible());
    }

    @Test
    public void communityAnswerHandsBackTheAnswer() throws Exception {
        Reply answer = exec("InputCommunityAnswerPlugin", "appInputCommunityAnswers", "[\"q1\"]");
        InputCommunityAnswerFragment editor = (InputCommunityAnswerFragment) support.helper.fragments.get(0);
        ShadowLooper.idleMainLooper();
        TextView text = editor.requireView().findViewById(R.id.send_message);
        text.setText("Take the metro \uD83D\uDE87");
        // With no photos attached, submit replies at once with the content and an empty pic_ids.
        editor.requireView().findViewById(R.id.submit_btn).performClick();
        JSONObject data = json(answer).getJSONObject("data");
        assertEquals("Take the metro \uD83D\uDE87", data.getString("content"));
        assertEquals("", data.getString("pic_ids"));
    }

    @Test
    public void searchPatternAndResignResponder() throws Exception {
        // The argument is a JSON array holding one string, which is itself the text of a pattern
        // array. That text is posted unchanged in a QuestionSearchEvent.
        exec("ReceiveSearchRegPlugin", "receiveSearchReg", "[\"[\\\"^how .*\\\"]\"]");
        exec("TextResignFirstResponderPlugin", "resign", "[]");
        boolean[] handled = new boolean[1];
        // A null pattern is not handled and posts nothing, so only two events are seen.
        WebViewTestSupport.exec(page, "ReceiveSearchRegPlugin", "receiveSearchReg", "[null]", handled);
        assertFalse(handled[0]);
        assertEquals("[\"^how .*\"]", ((QuestionSearchEvent) events.get(0)).getPatternString());
        assertTrue(((RefreshEvent) events.get(1)).isRefresh());
        assertEquals(2, events.size());
    }

    private static View findText(View root, String text) {
        // Depth-first search for a TextView whose whole text equals the label. The first match in
        // child order wins, and the result is null when nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
