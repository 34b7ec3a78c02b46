/*
 * Builds the app's start-up state in a Robolectric test, hosts WebView pages in one activity and
 * lets tests call Cordova plugins the way a page does. The constructor starts the local server,
 * sets up the shared library and the login module, and installs a RecordingHelper as the page
 * helper. Only then does it build the host activity. Tests open fragments into that activity and
 * call close when done. exec hands a Reply to a plugin and drains the main looper, while await
 * polls a condition and advances the looper for answers that come from other threads.
 */
package com.dralabex.map.webview;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dralabex.account.login.AccountManageUtils;
import com.dralabex.module.common.LibCommonTestCtx;
import com.dralabex.module.common.network.NetworkMonitor;
import com.dralabex.module.common.network.UrlConstants;
import com.dralabex.module.common.system.AppInfo;
import com.dralabex.module.common.utils.PageControlHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/** Opens a page in WebViewNormalFragment as the app does, with a page helper that records what the pages ask of it. */
public final class WebViewTestSupport {

    /** The app side of the pages: keeps local storage and trips, records every other request. */
    public static final class RecordingHelper extends PageControlHelper {
        /**
         * Copy-on-write lists, so entries added while a plugin runs off the main thread can be
         * read by a test polling in await without a concurrent-modification failure.
         */
        public final List<String> calls = new CopyOnWriteArrayList<>();
        public final List<Fragment> fragments = new CopyOnWriteArrayList<>();
        public final List<Bundle> webViews = new CopyOnWriteArrayList<>();
        public final Map<String, String> localStorage = new HashMap<>();
        public final Map<String, String> trips = new HashMap<>();
        public AppCompatActivity activity;

        /**
         * Fixed position; the chat test expects the first value, 31.23, to reach the page as
         * "lat".
         */
        @Override public double[] getLocations() { return new double[]{31.23, 121.47}; }
        @Override public String getCollectData() { return ""; }
        /**
         * Only recorded: the fragment is not attached, so it has no view. openBottomFragment below
         * also adds it to the host activity.
         */
        @Override public void openFragment(Fragment fragment) { fragments.add(fragment); }
        @Override public void openLoginView(boolean bClose, String ref) { calls.add("openLoginView:" + ref); }
        @Override public boolean setLocalStorage(String key, String value, String ua) { localStorage.put(key, value); return true; }
        @Override public String getLocalStorage(String key, String ua) { return localStorage.get(key); }
        /**
         * Answers whether anything was stored before clearing, so cleaning an empty store answers
         * false.
         */
        @Override public boolean clearLocalStorage(String args) { boolean had = !localStorage.isEmpty(); localStorage.clear(); return had; }
        @Override public String getTripData(String tripId) { return trips.get(tripId); }
        /**
         * Precedence reads this as tripId != null && ((put(...) == null) | true). The
         * non-short-circuit | still stores the value, so any non-null id is stored and answers
         * true, even when it replaces an entry. A null id stores nothing and answers false.
         */
        @Override public boolean setTripData(String tripId, String data) { return tripId != null && trips.put(tripId, data) == null | true; }
        /**
         * Trip values are spliced in raw through the collection's toString, so stored JSON stays
         * JSON. With limit 20, offset 2, type 86 and one trip {"days":3} the text is
         * {"limit":20,"offset":2,"type":86,"trips":[{"days":3}]}. Several trips come in HashMap
         * order.
         */
        @Override public String getAllTripData(int limit, int offset, int itemType) { return "{\"limit\":" + limit + ",\"offset\":" + offset + ",\"type\":" + itemType + ",\"trips\":" + trips.values() + "}"; }
        @Override public void openNavigationPage(double lng, double lat, String title) { calls.add("openNavigationPage:" + lng + "," + lat + "," + title); }
        @Override public void gotoHomePage() { calls.add("gotoHomePage"); }
        @Override public void onDownloadStart(Context act, String url, String title, String cookie, String desc, long flag) { calls.add("download:" + url); }
        @Override public void closeFragment(Fragment fragment) { calls.add("closeFragment"); }
        @Override public void closeFragmentByUrl(String urlPath) { calls.add("closeFragmentByUrl:" + urlPath); }
        @Override public void openMapDownloadPage(boolean forceClose) { calls.add("openMapDownloadPage:" + forceClose); }
        @Override public void openWebView(Bundle bundle) { webViews.add(bundle); }
        @Override public String getCustomUserAgent() { return "custom-ua"; }
        @Override public void openBottomFragment(Fragment fragment) { fragments.add(fragment); show(fragment); }
        @Override public void backToPrePage() { calls.add("backToPrePage"); }
        @Override public void showPoiFromWebViewChat(String chatID) { calls.add("showPoiFromWebViewChat:" + chatID); }
        @Override public String getUserAgent() { return UrlConstants.USER_AGENT; }
        @Override public int getRegionIDByLatLon(double lat, double lon) { return 7; }
        @Override public void openTravelPlanPoi(String poiinfodata) { calls.add("openTravelPlanPoi:" + poiinfodata); }
        @Override public double[] getCurrentMapCenterPosition() { return new double[]{31.0, 121.0}; }
        @Override public void showJourneyCommonWebFragment(String url) { calls.add("showJourneyCommonWebFragment:" + url); }
        @Override public int getRegionIdByScreenCenter() { return 8; }
        @Override public void showSendLocationView(CordovaWebView webView) { calls.add("showSendLocationView"); }
        /**
         * Records the action, raw arguments and options; the bg flag and config are not part of
         * the record.
         */
        @Override public void sendPluginIntent(String action, boolean bg, String rawArgs, Map<String, Object> options, Map<String, Object> config) {
            calls.add("sendPluginIntent:" + action + "," + rawArgs + "," + options);
        }

        /**
         * Adds the fragment to the activity's content view at once, but only after the constructor
         * has set activity; before that the fragment is just recorded.
         */
        private void show(Fragment fragment) {
            if (activity != null) {
                activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            }
        }
    }

    /** What a page's callback receives. */
    public static final class Reply extends CallbackContext {
        /**
         * Every result sent for this callback, in order. A plugin may answer from another thread,
         * hence a copy-on-write list.
         */
        public final List<PluginResult> results = new CopyOnWriteArrayList<>();

        public Reply(CordovaWebView webView) {
            // Fixed callback id. Each Reply is a fresh context, so results never mix between
            // calls.
            super("cb1", webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            // Records instead of forwarding, so nothing reaches the WebView's JavaScript.
            results.add(pluginResult);
        }

        /** The first reply's message as the page reads it (a string as is, JSON as its text). */
        public String first() {
            // Throws IndexOutOfBoundsException when nothing has been answered yet, so tests
            // expecting a later reply call await first.
            PluginResult r = results.get(0);
            // A string message comes back unquoted and any other type as the text getMessage
            // gives, so JSON replies can go straight into new JSONObject.
            return r.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? r.getStrMessage() : r.getMessage();
        }
    }

    public final Application app;
    /**
     * Exists before the constructor runs, so it can be installed before any page is built.
     */
    public final RecordingHelper helper = new RecordingHelper();
    public final AppCompatActivity activity;
    private final ActivityController<WebViewHostActivity> controller;

    /** The app's start (shared library, login module) and a host activity. */
    public WebViewTestSupport() {
        // Started before anything in start-up that may reach the network.
        startServer();
        app = LibCommonTestCtx.init();
        AccountManageUtils.init(app, false, UrlConstants.USER_AGENT, 4, AppInfo.AES_ENDOCE_ID, (a, url, title) -> { });
        // Installed before the host activity and any page exist, so every page built later gets
        // this helper.
        WebViewUtils.setHelper(helper);
        // the app watches the network from its start; the system tells it the current state
        NetworkMonitor.getInstance().register(app);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // Delivers the pending broadcast, so the monitor has a network state before any page asks
        // for it.
        ShadowLooper.idleMainLooper();
        // setup takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(WebViewHostActivity.class).setup();
        activity = controller.get();
        // Lets openBottomFragment attach fragments to this activity.
        helper.activity = activity;
    }

    /**
     * Starts the stand-in server. Robolectric gives each sandbox (e.g. another graphics mode) its own copy
     * of the server's classes; when another copy already serves this JVM's port, that one answers.
     */
    private static void startServer() {
        StubServer.start();
    }

    /** Opens the fragment with the arguments WebViewNormalFragment reads, as helper.openWebView(bundle) is given them. */
    public <T extends WebViewNormalFragment> T open(T fragment, String url, String title) {
        // Keys WebViewNormalFragment reads. A null title leaves its key out instead of storing
        // null.
        Bundle args = new Bundle();
        args.putString(WebViewNormalFragment.KEY_URL, url);
        if (title != null) {
            args.putString("title", title);
        }
        return open(fragment, args);
    }

    public <T extends Fragment> T open(T fragment, Bundle args) {
        fragment.setArguments(args);
        // commitNow runs the fragment's creation and view setup synchronously. The idle afterwards
        // runs what those steps posted, such as the first page load.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    /** Closes the host activity (and so its pages, which leave the event bus). */
    public void close() {
        // Lifecycle order pause, stop, destroy. The idle runs work posted during teardown.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    public static ShadowWebView web(WebViewNormalFragment fragment) {
        // The Robolectric shadow of the fragment's system WebView, for inspecting what it was
        // asked to load.
        return Shadows.shadowOf(fragment.getSystemWebView());
    }

    /** Calls a plugin as Cordova's bridge does: the plugin the page names, its action and raw JSON arguments. */
    public static Reply exec(WebViewNormalFragment fragment, String service, String action, String rawArgs, boolean[] handled) throws JSONException {
        // The service must be registered with this page's own plugin manager.
        CordovaPlugin plugin = fragment.getCordovaWebview().getPluginManager().getPlugin(service);
        Reply reply = new Reply(fragment.getCordovaWebview());
        // execute's return says whether the plugin took the action. For actions a plugin does not
        // know, the tests expect false.
        boolean ok = plugin.execute(action, rawArgs, reply);
        if (handled != null) {
            handled[0] = ok;
        }
        // Runs work the plugin posted to the main thread, so synchronous replies and UI changes
        // are in place on return. Work on other threads still needs await.
        ShadowLooper.idleMainLooper();
        return reply;
    }

    public static Reply exec(WebViewNormalFragment fragment, String service, String action, String rawArgs) throws JSONException {
        return exec(fragment, service, action, rawArgs, null);
    }

    /** Lets the app's clock run (in steps) until the condition holds (answers arrive on other threads). */
    public static void await(String what, BooleanSupplier condition) {
        // Wall-clock deadline of 15 seconds, separate from Robolectric's paused main-thread clock.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Advances the main looper's clock by 50 ms and runs the tasks due by then, so delayed
            // posts make progress on each pass.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // Checked after each step. A condition with side effects, such as a click, runs once
            // per pass.
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // A real sleep gives background threads time to post their answers before the next
                // pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

}
