/*
 * Base fragment that, on attach, reads a Uri argument, derives pluginId from it, registers
 * fragment lifecycle callbacks, installs a PageControlHelper for web and photo pages, builds a
 * FlutterViewController and subscribes to EventBus; onDetach undoes the counter, the Flutter
 * controller, the callbacks and the EventBus registration. Subclasses customize it through hooks
 * that are called at fixed points: afterInitPluginId, onDiffPluginInit, initView,
 * beforeInitFlutterView and onFragmentAttached/onFragmentDetached. Pages opened through the helper
 * are wrapped in DialogWrapperFragment and shown on the host activity's fragment manager, and
 * onGoBackEvent closes several of them one after another through a Handler loop. A static
 * FlutterListenerHelper, if set before attach, supplies the Flutter event listener.
 */
package com.dralabex.supermap.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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
import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.framework.MapController;
import com.dralabex.supermap.framework.PluginIntent;
import com.dralabex.supermap.utils.FlutterUtil;
import com.dralabex.supermap.zzc.FlutterAARUtil;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class BaseFragment extends Fragment {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Request code passed to requestPermissions by checkStoragePermission, so the result arrives
     * in onRequestPermissionsResult under this value.
     */
    protected static final int WRITE_STORAGE_REQUEST_CODE = 20001;
    protected static final int CALL_CARS_LOCATION_REQUEST_CODE = 20002;
    /**
     * Host activity assigned in onAttach; it is null before the first attach, so the helpers that
     * use it only work after attach.
     */
    protected Activity mActivity;
    /**
     * Set by initUri from the "Uri" argument; it stays null when the argument is absent, and then
     * pluginId stays empty.
     */
    protected Uri uri;
    protected Map<String, Object> extendData = FlutterAARUtil.INSTANCE.getExtendData();
    /**
     * Stays empty unless initPluginId matches one of its two cases, so any other Uri leaves it as
     * the empty string.
     */
    protected String pluginId = "";
    protected FlutterViewController flutterViewController;
    protected FragmentActivity mFragmentActivity;
    /**
     * Set in onAttach and cleared in onDetach. Being static, it is shared by every instance, so
     * it is cleared only when the last attached instance is detached.
     */
    public static boolean isOpen = false;
    /**
     * Number of BaseFragment instances currently attached, counted across all of them; onAttach
     * increments it, onDetach decrements it, and isOpen is derived from it.
     */
    private static int openCount;
    private FragmentLifecycleCallbacks mFragmentLifeCallback;
    /**
     * Static, so it applies to every instance attached after it is set; while it is null,
     * initFlutterViewController falls back to a plain SuperMapEventListenerImpl.
     */
    private static FlutterListenerHelper listenerHelper;

    public static void setFlutterListenerHelper(FlutterListenerHelper listenerHelper) {
        BaseFragment.listenerHelper = listenerHelper;
    }

    /**
     * Reads the "Uri" Parcelable from the arguments and keeps it only if it is a Uri; missing
     * arguments or a value of another type leave uri unchanged.
     */
    protected void initUri() {
        Bundle args = getArguments();
        if (args != null) {
            Parcelable uriParc = args.getParcelable("Uri");
            if (uriParc != null && uriParc instanceof Uri) {
                uri = (Uri) uriParc;
            }
        }
    }

    /**
     * Two cases: a Uri that starts with the fixed web prefix takes its third path segment, so
     * segments [a, b, 42] give pluginId "42", while fewer than three segments leave it empty; a
     * Uri equal to the call_cars/start SuperMap Uri gives "10000004". afterInitPluginId runs in
     * every case, even with a null uri, so overrides always see the final pluginId.
     */
    private void initPluginId() {
        if (uri != null) {
            if (uri.toString().startsWith("https://maps.example/c/p")) {
                List<String> pathSegments = uri.getPathSegments();
                if (pathSegments.size() >= 3) {
                    pluginId = pathSegments.get(2);
                }
            }else if(PluginIntent.superMapUri("call_cars/start").equals(uri.toString())){
                pluginId = "10000004";
            }
        }
        afterInitPluginId();
    }

    /**
     * Hook called at the end of initPluginId during onAttach, before the page helper and the
     * Flutter controller exist.
     */
    public void afterInitPluginId(){
    }


    /**
     * Runs near the end of onAttach, after initFlutterViewController, so onDiffPluginInit
     * overrides can already use flutterViewController.
     */
    private void checkPluginInit() {
        onDiffPluginInit(pluginId);
    }

    protected void onDiffPluginInit(String pluginId) {
    }


    /**
     * Only pluginId "10000004" restricts the map area, using fixed bounds; any other id, the empty
     * one included, leaves the map untouched.
     */
    protected void onDiffPluginInitOnMapReady(String pluginId) {
        switch (pluginId) {
            case "10000004":
                MapController.get().restrictMapArea(53.563624, 135.09567, 3.83703, 73.502355);
                break;
        }
    }

    /**
     * Subclasses need to override this, because -1 is not a valid layout resource and inflating it
     * in onCreateView would throw.
     */
    protected int getContentViewLayoutId() {
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(getContentViewLayoutId(), container, false);
        // initView gets the freshly inflated root before it is returned, so subclasses bind their
        // views here.
        initView(root);
        return root;
    }

    protected void initView(View root) {

    }

    /**
     * The order matters: uri must be read before pluginId is derived, pluginId must exist before
     * the hooks and the Flutter controller run, and the controller must be built before
     * checkPluginInit. The context must be a FragmentActivity, otherwise the cast throws
     * ClassCastException.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
        mFragmentActivity = (FragmentActivity) context;
        beforeInitFlutterView();
        initUri();
        initPluginId();
        openCount++;
        // Set after the counter has been incremented, so it is true while at least one instance is
        // attached.
        isOpen = true;
        FlutterUtil.init(mActivity);
        initFragmentLifecycleCallbacks();
        initPageHelper();
        StatusBarUtil.setStatusBarImmersion(mActivity, false);
        initFlutterViewController();
        checkPluginInit();
        // Paired with the unregister call in onDetach, so each attach has exactly one EventBus
        // registration.
        EventBus.getDefault().register(this);
    }

    /**
     * The callbacks are registered recursively (true) on the activity's fragment manager, so the
     * attach and detach of any fragment there, nested ones included, are logged and forwarded to
     * onFragmentAttached/onFragmentDetached. The other overrides only call super.
     */
    private void initFragmentLifecycleCallbacks() {

        mFragmentLifeCallback = new FragmentLifecycleCallbacks(new Class[0]) {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                super.onFragmentAttached(fm, f, context);
                Log.d(TAG, f.getClass().getSimpleName() + "     onFragmentAttached");
                BaseFragment.this.onFragmentAttached(fm,f,context);
            }

            @Override
            public void onFragmentPaused(FragmentManager fm, Fragment f) {
                super.onFragmentPaused(fm, f);
            }

            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                super.onFragmentDestroyed(fm, f);

            }

            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                super.onFragmentResumed(fm, f);
            }

            @Override
            public void onFragmentStopped(FragmentManager fm, Fragment f) {
                super.onFragmentStopped(fm, f);
            }

            @Override
            public void onFragmentDetached(FragmentManager fm, Fragment f) {
                super.onFragmentDetached(fm, f);
                Log.d(TAG, f.getClass().getSimpleName() + "     onFragmentDetached");
                BaseFragment.this.onFragmentDetached(fm,f);
            }
        };
        mFragmentActivity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(mFragmentLifeCallback, true);
    }

    /**
     * Hook that receives every fragment attach reported by the recursive lifecycle callbacks, not
     * only the attach of this fragment.
     */
    public void onFragmentAttached(FragmentManager fm, Fragment f, Context context){

    }

    public void onFragmentDetached(FragmentManager fm, Fragment f){

    }



    protected void beforeInitFlutterView() {

    }

    /**
     * Initializes MapController with the app's data directory (the parent of filesDir) and the
     * test-environment flag, then picks the event listener and builds the controller. The callback
     * given to setCallback initializes the third-party SDKs through SuperMapApp whenever the
     * controller invokes it.
     */
    protected void initFlutterViewController() {
        MapController.get().init(mActivity, mActivity.getFilesDir().getParent(), FlutterUtil.isTestEnv());
        SuperMapEventListenerImpl listener = null;
        if (listenerHelper != null) {
            listener = listenerHelper.getFlutterEventListener((FragmentActivity) mActivity);
        } else {
            listener = new SuperMapEventListenerImpl((FragmentActivity) mActivity);
        }
        MapViewEventListenerImpl flutterMapViewListener = new MapViewEventListenerImpl();
        flutterViewController = new FlutterViewController((FragmentActivity) mActivity, listener, flutterMapViewListener);
        flutterViewController.setCallback(() -> SuperMapApp.initThirdSdk(mActivity));
    }

    protected void afterInitFlutterView() {

    }

    /**
     * Returns true only if the permission is already granted; otherwise it starts a request and
     * returns false, and the outcome arrives later in onRequestPermissionsResult.
     */
    public boolean checkStoragePermission() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!checkPermissions(permissions)) {
            requestPermissions(permissions, WRITE_STORAGE_REQUEST_CODE);
            return false;
        }
        return true;
    }

    /**
     * Returns false at the first permission that is not granted; an empty array returns true.
     */
    public boolean checkPermissions(String[] permissions) {
        for (String p : permissions) {
            if (ActivityCompat.checkSelfPermission(mActivity, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean onBackPressed(){
        return false;
    }

    /**
     * Undoes onAttach. With two instances attached, detaching one leaves openCount at 1 and isOpen
     * true, and only the last detach sets it to false. It also releases Flutter and unregisters
     * the lifecycle callbacks and EventBus.
     */
    @Override
    public void onDetach() {
        openCount--;
        isOpen = openCount > 0;
        if(flutterViewController != null){
            flutterViewController.releaseFlutter();
        }
        ((FragmentActivity)mActivity).getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(mFragmentLifeCallback);
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every permission result to the Flutter controller, which onAttach has already
        // built.
        flutterViewController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * 控制web跳转
     */
    protected void initPageHelper() {
        // One helper instance is handed to both WebViewUtils and PhotoUtils; the pages they open
        // are shown as DialogWrapperFragment dialogs on this activity's fragment manager.
        PageControlHelper helper = new PageControlHelper() {
            @Override
            public void openFragment(Fragment fragment) {
                showDialogFragment(fragment);
            }

            @Override
            public void openBottomFragment(Fragment fragment) {
                // Same as openFragment, except that it passes animation type 1 instead of the
                // default -1.
                showDialogFragment(fragment, null, false, 1);
            }

            // Handles both the wrapper itself and a fragment hosted inside one; any other fragment
            // is left open.
            @Override
            public void closeFragment(Fragment fragment) {
                // 关闭的是在弹窗fragmetn中的入口fragment
                if (fragment instanceof DialogWrapperFragment) {
                    ((DialogWrapperFragment) fragment).dismissAllowingStateLoss();
                } else if (fragment.getParentFragment() instanceof DialogWrapperFragment) {
                    ((DialogWrapperFragment) fragment.getParentFragment()).dismissAllowingStateLoss();
                }
            }

            @Override
            public void closeFragmentByUrl(String webUrl) {
            }

            @Override
            public void openWebView(Bundle bundle) {
                // The bundle becomes the arguments of a new WebViewBaseFragment, which is then
                // shown wrapped in a dialog like any other page.
                WebViewBaseFragment webViewBaseFragment = new WebViewBaseFragment();
                webViewBaseFragment.setArguments(bundle);
                showDialogFragment(webViewBaseFragment);
            }

            @Override
            public void showPoiFromWebViewChat(String poi) {
            }

            @Override
            public void openTravelPlanPoi(String poi) {
            }

            @Override
            public void openMapDownloadPage(boolean isFullMapDownload) {

            }

            @Override
            public void gotoHomePage() {
                // Dismisses the top showing dialog only if it is a BaseDialogFragment; anything
                // else stays open.
                Fragment fragment = ActivityUtils.getShowingDialogFragment(mFragmentActivity);
                if (fragment instanceof BaseDialogFragment) {
                    ((BaseDialogFragment) fragment).dismiss();
                }
            }

            @Override
            public void backToPrePage() {
                // Closes the top showing dialog through closeFragment, so it goes through the same
                // wrapper checks.
                Fragment fragment = ActivityUtils.getShowingDialogFragment(mFragmentActivity);
                if (fragment != null) {
                    closeFragment(fragment);
                }
            }

            @Override
            public void showJourneyCommonWebFragment(String url) {
            }

            @Override
            public void openNavigationPage(double endLng, double endLat, String name) {
            }

            @Override
            public void openLoginView(boolean onlyMobile, String from) {
                AccountManageUtils.login(mActivity, onlyMobile, from);
            }

            @Override
            public String getCollectData() {
                return null;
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
            public String getLocalStorage(String fileName, String key) {
                return null;
            }

            @Override
            public boolean setLocalStorage(String fileName, String data, String key) {
                return false;
            }

            @Override
            public boolean clearLocalStorage(String fileName) {
                return false;
            }

            @Override
            public double[] getLocations() {
                return new double[0];
            }

            @Override
            public int getRegionIDByLatLon(double lng, double lat) {
                return 0;
            }

            @Override
            public int getRegionIdByScreenCenter() {
                return 0;
            }

            @Override
            public double[] getCurrentMapCenterPosition() {
                return new double[0];
            }

            @Override
            public String getAllTripData(int offset, int limit, int index) throws JSONException {
                return null;
            }

            @Override
            public String getTripData(String planId) throws JSONException {
                return null;
            }

            @Override
            public boolean setTripData(String planId, String data) throws JSONException {
                return false;
            }

            @Override
            public void onDownloadStart(Context context, String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            }
        };
        WebViewUtils.setHelper(helper);
        PhotoUtils.setHelper(helper);
    }

    /**
     * Default variant with no args, not full screen, and animation type -1.
     */
    private void showDialogFragment(Fragment fragment) {
        showDialogFragment(fragment, null, false, -1);
    }

    /**
     * Uses the fragment's own tag, falling back to its class name, so two untagged
     * WebViewBaseFragment pages get the same tag.
     */
    private String getFragmentTag(Fragment fragment) {
        return fragment.getTag() != null ? fragment.getTag() : fragment.getClass().getName();
    }

    private Fragment showDialogFragment(Fragment fragment, Bundle args, boolean isFullScreen, int animType) {
        // Returns null without showing anything once state is saved, because the show commit would
        // otherwise throw IllegalStateException after onSaveInstanceState.
        if (mFragmentActivity.getSupportFragmentManager().isStateSaved()) {
            return null;
        }
        DialogFragment dialogFragment = DialogWrapperFragment.newInstance(fragment, args)
                .setStatusBarDartTheme(true)
                .setDarkThemeEnable(true)
                .setImmersionEnable(true)
                .setFullScreen(isFullScreen)
                .setAnimationType(animType);
        dialogFragment.show(mFragmentActivity.getSupportFragmentManager(), getFragmentTag(fragment));
        return dialogFragment;
    }

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Number of dialogs still to close; each call to onGoBackEvent overwrites it.
     */
    private int stepBack;

    /**
     * Removing pending runs first makes a new event replace an ongoing one instead of adding to
     * it. With step 3, up to three dialogs close, about 50 ms apart. A step of 0 or less still
     * closes one dialog, because the first run happens before stepBack is checked.
     */
    protected void onGoBackEvent(int step) {
        stepBack = step;
        handler.removeCallbacks(closeFragmentLoopRunnable);
        handler.post(closeFragmentLoopRunnable);
    }

    // Closes one showing dialog fragment per run until stepBack is used up
    private Runnable closeFragmentLoopRunnable = new Runnable() {
        @Override
        public void run() {
            // Decrementing first means that with step 2, the first run leaves 1 and reposts, and
            // the second leaves 0 and stops. A run with no showing dialog still uses up a step.
            // Closing goes through the helper currently stored in WebViewUtils.
            stepBack--;
            Fragment fragment = ActivityUtils.getShowingDialogFragment(mFragmentActivity);
            if (fragment != null) {
                WebViewUtils.getHelper().closeFragment(fragment);
            }
            if (stepBack > 0) {
                handler.postDelayed(closeFragmentLoopRunnable, 50);
            }
        }
    };

    /**
     * Scans the activity's top-level fragments from the end of the list, so the last-added visible
     * BaseFragment wins; it returns null for a null activity or when none is visible.
     */
    public static BaseFragment findVisibleFragment(FragmentActivity activity) {
        if (activity != null) {
            List<Fragment> list = activity.getSupportFragmentManager().getFragments();
            if (list != null && !list.isEmpty()) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    Fragment f = list.get(i);
                    if (f instanceof BaseFragment && f.isVisible()) {
                        return (BaseFragment) f;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the Flutter controller after the default handling.
        flutterViewController.onActivityResult(requestCode, resultCode, data);
    }
}
