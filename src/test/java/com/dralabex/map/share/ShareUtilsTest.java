/*
 * Drives the share menu and each platform's share path against fakes: the WeChat app, recorded
 * Umeng ShareActions, the Weibo handlers, package-manager installs and a stub HTTP server. Each
 * test builds a ShareUtils for the activity with a list of platform codes and fills in the share
 * message. It then either opens the menu and clicks an entry or calls switchByShareMedia directly.
 * Results are read from the last recorded action, the last Weibo message or the next started
 * intent. setUp registers the network monitor and fires a connectivity broadcast so the monitor
 * sees the device as online before any share.
 */
package com.dralabex.map.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dralabex.map.FakeWeChatApp;
import com.dralabex.map.R;
import com.dralabex.module.common.network.NetworkMonitor;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.apache.cordova.CordovaArgs;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

    /**
     * A new activity is built for each test, after the monitor has been registered.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeWeChatApp.install();
        ShareUtils.init(app, app.getCacheDir().getPath());
        NetworkMonitor.getInstance().register(app);
        // The looper is idled after the broadcast so the monitor's receiver runs before any test
        // relies on the online state. The offline test uses the same broadcast path.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        ShadowLooper.idleMainLooper();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Adds a bare PackageInfo to the shadow package manager, so lookups of that package name find
     * the app.
     */
    private static void installApp(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The menu's entries as shown: the texts of the share dialog's list. */
    private static List<TextView> menuItems() {
        // Idling first lets a dialog that was posted rather than shown at once appear.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rv = dialog.findViewById(R.id.share_rv);
        // A RecyclerView creates children only when measured and laid out. The width is exactly
        // 1080 px and the height at most 1920 px. Entries that would fall beyond that height are
        // not returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        List<TextView> items = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            items.add((TextView) rv.getChildAt(i).findViewById(R.id.share_item));
        }
        return items;
    }

    /**
     * Returns the visible label of each item, in list order.
     */
    private static String[] texts(List<TextView> items) {
        String[] out = new String[items.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = items.get(i).getText().toString();
        }
        return out;
    }

    @Test
    public void menuListsPlatformsAskedForAndShareHandsContentToPlatform() {
        // Per the assertion below, the codes 1001, 1003, 1006 and 1013 become the entries WeChat,
        // Weibo, copy link and more, in the order given.
        ShareUtils shareUtils = new ShareUtils(activity, new int[]{1001, 1003, 1006, 1013});
        shareUtils.setAllShareMessage("Great Ocean Road", "A drive along the coast", "https://poi-img.example/a.jpg", "https://maps.example/p/1");
        shareUtils.showShareDialog("Great Ocean Road", "route-1");

        List<TextView> items = menuItems();
        assertArrayEquals(new String[]{activity.getString(R.string.wechat), activity.getString(R.string.weibo),
                activity.getString(R.string.copy_link), activity.getString(R.string.more)}, texts(items));

        items.get(0).performClick();

        ShareAction action = ShareAction.last();
        assertNotNull(action);
        assertSame(SHARE_MEDIA.WEIXIN, action.getPlatform());
        UMWeb web = (UMWeb) action.getMedia();
        assertEquals("https://maps.example/p/1", web.toUrl());
        assertEquals("Great Ocean Road", web.getTitle());
        // The shared description gains a trailing space: "A drive along the coast" becomes "A
        // drive along the coast ".
        assertEquals("A drive along the coast ", web.getDescription());
        assertEquals("https://poi-img.example/a.jpg", web.getThumb().getSource());
    }

    @Test
    public void cordovaShareLeavesUnknownPlatformsOut() throws Exception {
        // The fifth element lists platform names. facebook-messenger has no menu entry, so only
        // WeChat and copy link remain, in that order.
        CordovaArgs args = new CordovaArgs(new JSONArray("[\"t\",\"c\",\"\",\"https://maps.example/p/2\",[\"wxsession\",\"facebook-messenger\",\"copy\"]]"));
        new UMCordovaShareUtil().share(activity, "share", args, null);

        assertArrayEquals(new String[]{activity.getString(R.string.wechat), activity.getString(R.string.copy_link)},
                texts(menuItems()));
    }

    @Test
    public void weiboShareSendsTextAndImageAfterSignIn() {
        // The Weibo path needs the Weibo package to be present.
        installApp("com.sina.weibo");
        Bitmap bmp = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        ShareUtils shareUtils = new ShareUtils(activity, new int[]{1003});
        shareUtils.setAllShareMessage("Lake", "Blue water", png.toByteArray(), "https://maps.example/p/3", "1", "2");
        // Answers the next authorize call with this token ahead of time, so sign-in completes
        // during the share. It must come before switchByShareMedia.
        SsoHandler.answerAuthorize(new Oauth2AccessToken("tok-1", "uid-1", 3600), null);

        shareUtils.switchByShareMedia(1003, SHARE_MEDIA.SINA);
        ShadowLooper.idleMainLooper();

        WeiboMultiMessage message = WbShareHandler.lastMessage();
        assertNotNull(message);
        assertEquals("#Lake#Blue waterhttps://maps.example/p/3", message.textObject.text);
        assertNotNull(message.imageObject.bitmap);
    }

    /**
     * Polls up to 100 times, sleeping 50 ms of real time and idling the looper each time, for
     * about 5 s in all. Returns null if no activity was started.
     */
    private Intent nextStarted() throws Exception {
        Intent sent = null;
        for (int i = 0; i < 100 && sent == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            sent = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        return sent;
    }

    @Test
    public void twitterShareWithoutPhotoStillOpensComposer() throws Exception {
        installApp("com.twitter.android");
        ShareUtils shareUtils = new ShareUtils(activity, new int[]{1010});
        // The cast selects the String overload of setAllShareMessage, so this share has no image.
        shareUtils.setAllShareMessage("Koala park", "Cute", (String) null, "https://maps.example/p/5");

        shareUtils.switchByShareMedia(1010, SHARE_MEDIA.TWITTER);

        Intent sent = nextStarted();
        assertNotNull(sent);
        // The composer text is "#" + title + "\n" + description + " " + url.
        assertEquals("#Koala park\nCute https://maps.example/p/5", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void twitterShareOpensComposerWithTextLinkAndDownloadedImage() throws Exception {
        // The image URL is served by the stub server, which has to be running before the share
        // starts.
        StubServer.start();
        installApp("com.twitter.android");
        ShareUtils shareUtils = new ShareUtils(activity, new int[]{1010});
        shareUtils.setAllShareMessage("Koala park", "Cute", "https://poi-img.example/small_poi_pic/attr/51980.jpg", "https://maps.example/p/4");

        shareUtils.switchByShareMedia(1010, SHARE_MEDIA.TWITTER);

        Intent sent = nextStarted();
        assertNotNull(sent);
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals("#Koala park\nCute https://maps.example/p/4", sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(image);
        // The attached stream is a Uri to a file on disk that must be non-empty, so the image was
        // downloaded and saved.
        assertTrue(new java.io.File(image.getPath()).length() > 0);
    }

    @Test
    public void offlineShareShowsTheNoNetworkDialogInOneLanguage() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network means offline. The broadcast lets the monitor notice the change.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        ShareUtils shareUtils = new ShareUtils(activity, new int[]{1001});
        shareUtils.setAllShareMessage("Koala park", "Cute", (String) null, "https://maps.example/p/6");
        shareUtils.showShareDialog("Koala park", "route-6");
        menuItems().get(0).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both button labels must come from the same language, here English.
        assertEquals("Settings", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Puts the original network back and broadcasts again, so the singleton monitor does not
        // stay offline for later tests.
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        ShadowLooper.idleMainLooper();
    }
}
