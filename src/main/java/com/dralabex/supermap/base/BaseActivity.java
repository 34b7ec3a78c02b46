/*
 * Base screen for the map app: it reads the launch URI, picks a plugin id from it, builds a
 * Flutter-backed map controller and routes dialogs, back presses and results to it. onCreate runs
 * a fixed order: URI, plugin id, optional layout, subclass view hooks, open counting, Flutter
 * setup, fragment callbacks, page helper, controller, the plugin hook and finally EventBus
 * registration. Overlay pages are shown as DialogWrapperFragment instances through a
 * PageControlHelper handed to WebViewUtils and PhotoUtils. Static state (the listener helper and
 * the open counter) is shared by all instances, and a CloseMapEvent finishes each instance that is
 * not in dialog mode.
 */
package com.dralabex.supermap.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dralabex.account.login.AccountManageUtils;
import com.dralabex.map.photo.PhotoUtils;
import com.dralabex.map.webview.WebViewUtils;
import com.dralabex.module.common.fragment.BaseDialogFragment;
import com.dralabex.module.common.fragment.DialogWrapperFragment;
import com.dralabex.module.common.fragment.FragmentLifecycleCallbacks;
import com.dralabex.module.common.network.UrlConstants;
import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.module.common.utils.ActivityUtils;
import com.dralabex.module.common.utils.PageControlHelper;
import com.dralabex.supermap.base.listener.MapViewEventListenerImpl;
import com.dralabex.supermap.base.listener.SuperMapEventListenerImpl;
import com.dralabex.supermap.base.widget.WebViewBaseFragment;
import com.dralabex.supermap.framework.CloseMapEvent;
import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.framework.MapController;
import com.dralabex.supermap.framework.PluginIntent;
import com.dralabex.supermap.utils.FlutterUtil;
import com.dralabex.supermap.zzc.FlutterAARUtil;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Passed to requestPermissions by checkStoragePermission; the answer reaches
     * flutterViewController through onRequestPermissionsResult.
     */
    protected static final int WRITE_STORAGE_REQUEST_CODE = 20001;
    protected static final int CALL_CARS_LOCATION_REQUEST_CODE = 20002;
    /**
     * Null until initFlutterViewController runs in onCreate, and released in onDestroy.
     */
    protected FlutterViewController flutterViewController;
    /**
     * Read from FlutterAARUtil.INSTANCE when each activity is constructed, before onCreate.
     */
    protected Map<String, Object> extendData = FlutterAARUtil.INSTANCE.getExtendData();
    /**
     * Stays empty unless initPluginId recognises the URI; subclass hooks can receive this empty
     * value.
     */
    protected String pluginId = "";
    /**
     * Filled from the launch intent by initUri and replaced by onNewIntent; onNewIntent does not
     * rerun initPluginId, so pluginId keeps the value derived in onCreate.
     */
    protected Uri uri;

    /**
     * Static, so one helper serves every instance; it is read in initFlutterViewController, so it
     * only affects activities created after it is set.
     */
    private static FlutterListenerHelper flutterListenerHelper;
    /**
     * Kept so onDestroy can unregister the same callbacks instance that was registered.
     */
    private FragmentLifecycleCallbacks fragmentLifecycleCallbacks;
    /**
     * Set in onCreate and cleared in onDestroy. Being static, it is shared by every instance, so
     * it is cleared only when the last open instance is destroyed.
     */
    public static boolean isOpen;
    /**
     * Incremented in onCreate and decremented in onDestroy; isOpen is true while it is above zero.
     */
    private static int openCount;
    /**
     * Remaining number of dialog closes for closeFragmentLoopRunnable, set by onGoBackEvent.
     */
    private int stepBack;
    public static void setFlutterListenerHelper(FlutterListenerHelper flutterListener) {
        flutterListenerHelper = flutterListener;
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without data leaves the current uri as it was.
        if (intent != null && intent.getData() != null) {
            uri = intent.getData();
        }
    }

    /**
     * Runs first in onCreate because initPluginId reads uri.
     */
    protected void initUri() {
        if (getIntent() != null) {
            uri = getIntent().getData();
        }
    }

    /**
     * For a matching URI whose path is /c/p/42, the segments are c, p and 42, so pluginId becomes
     * 42.
     */
    private void initPluginId() {
        if (uri != null) {
            if (uri.toString().startsWith("https://maps.example/c/p")) {
                List<String> pathSegments = uri.getPathSegments();
                // Too few segments leaves the id empty; onDiffPluginInit then runs once, from
                // checkPluginInit, when the views exist.
                if (pathSegments.size() >= 3) {
                    pluginId = pathSegments.get(2);
                }
            } else if (PluginIntent.superMapUri("call_cars/start").equals(uri.toString())) {
                pluginId = "10000004";
            }
        }

        // Runs whether or not an id was found, and before setContentView, so views do not exist
        // yet.
        afterInitPluginId();
    }

    /**
     * Called at the end of onCreate setup, after flutterViewController exists, so overrides of
     * onDiffPluginInit can use it.
     */
    private void checkPluginInit() {
        onDiffPluginInit(pluginId);
    }

    /**
     * Empty hook for subclasses; pluginId may be the empty string.
     */
    protected void onDiffPluginInit(String pluginId) {

    }

    /**
     * Empty hook called from initPluginId before the layout is set.
     */
    public void afterInitPluginId() {

    }

    /**
     * Only the id set for the call_cars/start URI changes anything: it limits the map to the fixed
     * bounds passed to MapController; every other id falls through.
     */
    protected void onDiffPluginInitOnMapReady(String pluginId) {
        switch (pluginId) {
            case "10000004":
                MapController.get().restrictMapArea(53.563624, 135.09567, 3.83703, 73.502355);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUri();
        initPluginId();
        // The default of -1 means no layout is set here.
        if (getContentViewLayoutId() > 0) {
            setContentView(getContentViewLayoutId());
        }
        beforeInitFlutterView();
        initView();
        // Counter and flag are updated before Flutter setup, so isOpen is already true while the
        // controller is built.
        openCount++;
        isOpen = true;
        FlutterUtil.init(this);
        initFragmentLifecycleCallbacks();
        initPageHelper();
        StatusBarUtil.setStatusBarImmersion(this, false);
        initFlutterViewController();
        checkPluginInit();
        // Registered last, so onCloseMapEvent can only arrive after setup; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
    }

    protected void beforeInitFlutterView() {

    }

    /**
     * Delivered on the main thread to every registered instance, so one event can finish several
     * open activities.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseMapEvent(CloseMapEvent event) {
        if (!isMapDialogMode()) {
            finish();
        }
    }

    /**
     * Subclasses return true to stay open when a CloseMapEvent arrives.
     */
    protected boolean isMapDialogMode() {
        return false;
    }

    private void initFragmentLifecycleCallbacks() {
        // Logs each attach and detach, then forwards it to the overridable methods below.
        fragmentLifecycleCallbacks = new FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(@NonNull final FragmentManager fm, @NonNull final Fragment f, @NonNull Context context) {
                super.onFragmentAttached(fm, f, context);
                Log.d(TAG, f.getClass().getSimpleName() + "     onFragmentAttached");
                BaseActivity.this.onFragmentAttached(fm, f, context);
            }

            @Override
            public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentDetached(fm, f);
                Log.d(TAG, f.getClass().getSimpleName() + "     onFragmentDetached");
                BaseActivity.this.onFragmentDetached(fm, f);
            }


        };
        // The true flag also reports fragments nested in other fragments, such as those hosted
        // inside a DialogWrapperFragment.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, true);
    }

    public void onFragmentAttached(@NonNull final FragmentManager fm, @NonNull final Fragment f, @NonNull Context context) {

    }

    public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {

    }

    protected void initFlutterViewController() {
        // Initialises the shared MapController with the parent of the files directory, which is
        // the app's data directory.
        MapController.get().init(this, getFilesDir().getParent(), FlutterUtil.isTestEnv());
        // Uses the static helper's listener when one was set, otherwise a default listener bound
        // to this activity.
        SuperMapEventListenerImpl superMapEventListener = flutterListenerHelper != null ? flutterListenerHelper.getFlutterEventListener(this) : new SuperMapEventListenerImpl(this);
        MapViewEventListenerImpl mapViewEventListener = new MapViewEventListenerImpl();
        flutterViewController = new FlutterViewController(this, superMapEventListener, mapViewEventListener);
        // Each screen's Dart side asks for the third-party SDKs through standalone_initThirdSDK.
        flutterViewController.setCallback(() -> SuperMapApp.initThirdSdk(this));
    }

    protected void initView() {

    }

    protected int getContentViewLayoutId() {
        return -1;
    }

    protected void afterInitFlutterView() {

    }

    /**
     * The top dialog is handled first; only without one does the press go to the Flutter homepage,
     * and super.onBackPressed is never called here.
     */
    @Override
    public void onBackPressed() {
        Fragment showingFragment = ActivityUtils.getShowingDialogFragment(this);
        if (showingFragment instanceof DialogFragment) {
            if (showingFragment instanceof BaseDialogFragment) {
                BaseDialogFragment baseDialogFragment = (BaseDialogFragment) showingFragment;
                // A true return means the dialog consumed the press, so it is not dismissed.
                if (baseDialogFragment.backPressed()) return;
            }
            ((DialogFragment) showingFragment).dismissAllowingStateLoss();
        } else {
            if (flutterViewController != null) {
                flutterViewController.onHomepageBackPressed();
            }
        }
    }

    /**
     * Returns true only when the permission is already granted; otherwise it starts a request and
     * returns false, and the result comes back through onRequestPermissionsResult.
     */
    public boolean checkStoragePermission() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!checkPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, WRITE_STORAGE_REQUEST_CODE);
            return false;
        }
        return true;
    }

    /**
     * Every permission must be granted; an empty array returns true.
     */
    public boolean checkPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Decrementing first keeps isOpen correct for the other instances still open.
        openCount--;
        isOpen = openCount > 0;
        if (flutterViewController != null) {
            flutterViewController.releaseFlutter();
        }
        EventBus.getDefault().unregister(this);
        // Unregisters with the same instance created in initFragmentLifecycleCallbacks.
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the framework call so the Flutter side sees every result.
        flutterViewController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        flutterViewController.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Created with the constructing thread's Looper, which is the main thread for an activity.
     */
    private Handler handler = new Handler();
    /**
     * One helper instance serves both WebViewUtils and PhotoUtils; its open methods wrap fragments
     * into dialogs on this activity.
     */
    protected void initPageHelper() {
        PageControlHelper pageControlHelper = new PageControlHelper() {
            @Override
            public void openFragment(Fragment fragment) {
                // Uses animation type -1; openBottomFragment differs only in passing 1.
                showDialogFragment(fragment);
            }

            @Override
            public void openBottomFragment(Fragment fragment) {
                showDialogFragment(fragment, null, false, 1);
            }

            @Override
            public void closeFragment(Fragment targetFragment) {
                // Opened fragments are wrapped, so the wrapper is dismissed either directly or
                // through the parent; any other fragment is left open.
                if (targetFragment instanceof DialogWrapperFragment) {
                    ((DialogWrapperFragment) targetFragment).dismissAllowingStateLoss();
                } else if (targetFragment.getParentFragment() instanceof DialogWrapperFragment) {
                    ((DialogWrapperFragment) (targetFragment.getParentFragment())).dismissAllowingStateLoss();
                }
            }

            @Override
            public void closeFragmentByUrl(String fragmentUrl) {
            }

            @Override
            public void gotoHomePage() {
                // Only a BaseDialogFragment on top is dismissed; one level at most.
                Fragment topFragment = ActivityUtils.getShowingDialogFragment(BaseActivity.this);
                if (topFragment instanceof BaseDialogFragment) {
                    ((BaseDialogFragment) topFragment).dismiss();
                }
            }

            @Override
            public void backToPrePage() {
                // Closes only the topmost dialog; with none showing it does nothing.
                Fragment targetFragment = ActivityUtils.getShowingDialogFragment(BaseActivity.this);

                if (targetFragment != null) {
                    closeFragment(targetFragment);
                }
            }

            @Override
            public void showPoiFromWebViewChat(String json) {
            }

            @Override
            public void openWebView(Bundle paramsBundle) {
                //打开指定url的webview的fragment
                WebViewBaseFragment webViewFragment = new WebViewBaseFragment();
                webViewFragment.setArguments(paramsBundle);
                showDialogFragment(webViewFragment);
            }

            @Override
            public double[] getLocations() {
                // An empty array stands for no location; the remaining stubs likewise answer with
                // 0, null or false.
                return new double[0];
            }

            @Override
            public void onDownloadStart(Context context, String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            }

            @Override
            public String getUserAgent() {
                return UrlConstants.USER_AGENT;
            }

            @Override
            public String getCustomUserAgent() {
                return UrlConstants.USER_AGENT_CUSTOM_SERVICE;
            }

            @Override
            public void openTravelPlanPoi(String poi) {
            }

            @Override
            public void openLoginView(boolean telLogin, String success) {
                AccountManageUtils.login(BaseActivity.this, telLogin, success);
            }

            @Override
            public boolean clearLocalStorage(String origin) {
                return false;
            }

            @Override
            public boolean setLocalStorage(String key, String value, String origin) {
                return false;
            }

            @Override
            public String getLocalStorage(String key, String origin) {
                return null;
            }

            @Override
            public boolean setTripData(String key, String value) throws JSONException {
                return false;
            }

            @Override
            public String getTripData(String key) throws JSONException {
                return null;
            }

            @Override
            public String getCollectData() {
                return null;
            }

            @Override
            public String getAllTripData(int pageNo, int pageSize, int sortType) throws JSONException {
                return null;
            }

            @Override
            public int getRegionIDByLatLon(double lon, double lat) {
                return 0;
            }

            @Override
            public int getRegionIdByScreenCenter() {
                return 0;
            }


            @Override
            public void openNavigationPage(double lat, double lng, String conduction) {
            }

            @Override
            public double[] getCurrentMapCenterPosition() {
                return new double[0];
            }

            @Override
            public void openMapDownloadPage(boolean withAnim) {
            }

            @Override
            public void showJourneyCommonWebFragment(String url) {
            }
        };

        WebViewUtils.setHelper(pageControlHelper);
        PhotoUtils.setHelper(pageControlHelper);
    }


    /**
     * Defaults: no extra bundle, not full screen, animation type -1.
     */
    private void showDialogFragment(Fragment fragment) {
        showDialogFragment(fragment, null, false, -1);
    }

    /**
     * Falls back to the class name when the fragment has no tag, so dialogs of the same class
     * share a tag.
     */
    private String getFragmentTag(Fragment fragment) {
        return (fragment.getTag() != null) ? fragment.getTag() : fragment.getClass().getName();
    }

    private Fragment showDialogFragment(Fragment fragment, Bundle bundle, boolean fullScreen, int animationType) {
        // After onSaveInstanceState a show would throw, so this returns null and nothing is shown.
        if (getSupportFragmentManager().isStateSaved()) {
            return null;
        }
        DialogFragment wrapperFragment = DialogWrapperFragment.newInstance(fragment, bundle)
                .setStatusBarDartTheme(true)
                .setDarkThemeEnable(true)
                .setImmersionEnable(true)
                .setFullScreen(fullScreen)
                .setAnimationType(animationType);
        // Tagged by the inner fragment, not the wrapper.
        wrapperFragment.show(getSupportFragmentManager(), getFragmentTag(fragment));
        return wrapperFragment;
    }

    // Closes one showing dialog fragment per step, re-posting itself until stepBack reaches zero
    private Runnable closeFragmentLoopRunnable = new Runnable() {
        @Override
        public void run() {
            // Decrementing before checking means a stepOver of 3 closes at 0, 50 and 100 ms and
            // then stops, while 0 or 1 still closes one dialog.
            stepBack--;
            Fragment fragment = ActivityUtils.getShowingDialogFragment(BaseActivity.this);
            if (fragment != null) {
                // Goes through the page helper, so only wrapped dialogs are dismissed.
                WebViewUtils.getHelper().closeFragment(fragment);
            }
            if (stepBack > 0) {
                handler.postDelayed(closeFragmentLoopRunnable, 50);
            }
        }
    };


    protected void onGoBackEvent(int stepOver) {
        // Calling this while a loop is pending resets the remaining count; the pending run is
        // dropped, so one loop runs.
        stepBack = stepOver;
        // Removing before posting prevents two loops from running on the same counter.
        handler.removeCallbacks(closeFragmentLoopRunnable);
        handler.post(closeFragmentLoopRunnable);
    }
}
