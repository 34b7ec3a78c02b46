/*
 * Hosts the home screen. onCreate fills the mini program ID map, inflates the layout, logs
 * fragment attach and detach, installs a page helper for the web view and photo modules, builds a
 * FlutterViewController and shows a launch image from assets. The Flutter views are built once
 * storage permission is already granted, or when the permission request returns, and only after
 * the container has been laid out. Pages opened through the helper are wrapped in
 * DialogWrapperFragment and shown as dialogs. Back presses reach a showing dialog before the
 * Flutter home page, and ClearMarkerEvent is forwarded to FlutterDialog.
 */
package com.dralabex.supermap.demo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dralabex.map.photo.PhotoUtils;
import com.dralabex.map.webview.WebViewUtils;
import com.dralabex.module.common.fragment.BaseDialogFragment;
import com.dralabex.module.common.fragment.DialogWrapperFragment;
import com.dralabex.module.common.fragment.FragmentLifecycleCallbacks;
import com.dralabex.module.common.network.UrlConstants;
import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.module.common.utils.ActivityUtils;
import com.dralabex.module.common.utils.PageControlHelper;
import com.dralabex.supermap.R;
import com.dralabex.supermap.framework.ClearMarkerEvent;
import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.framework.SuperMapContext;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class HomePageActivity extends FragmentActivity {
    private static final String TAG = HomePageActivity.class.getSimpleName();

    /**
     * Permission results with this code rebuild the Flutter view here; results with any other code
     * go to FlutterDialog.
     */
    private static final int WRITE_STORAGE_REQUEST_CODE = 20001;

    /**
     * Kept in a field so onDestroy can unregister the same instance that initFlutterView's sibling
     * setup registered.
     */
    private FragmentLifecycleCallbacks fragmentLifecycleCallbacks;

    private ViewGroup mHomeFlutterView;

    private ImageView ivLaunch;

    private Map<String, String> miniProgramMap; //小程序原始ID

    /**
     * Created during construction on the main thread, so delayed tasks posted here run on the UI
     * thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Created in initView. initFlutterViewController binds mFlutterDialog::show to this instance,
     * so initView must run first.
     */
    private FlutterDialog mFlutterDialog;

    private FlutterViewController flutterViewController;
    /**
     * Passed to createHomepageView; it calls FlutterDialog.show on the dialog created in initView.
     */
    private FlutterViewController.HomePageEventListener mHomePageEventListener;

    /**
     * EventBus delivers this on the main thread once onCreate has registered the activity;
     * runOnUiThread then runs the call at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClearMarkerEvent event) {
        if (mFlutterDialog != null) {
            runOnUiThread(() -> mFlutterDialog.onEvent(event));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        miniProgramMap = new HashMap<>(1);

        miniProgramMap.put("popular", "YOUR_MINI_PROGRAM_ID_POPULAR");
        miniProgramMap.put("travelmate", "YOUR_MINI_PROGRAM_ID_TRAVELMATE");

        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_homepage_layout);
        initView();
        initFragmentLifecycleCallbacks();
        initPageHelper();

        //非沉浸
        StatusBarUtil.setStatusBarImmersion(this, false);

        // Must follow initView: if mFlutterDialog were still null, evaluating the method reference
        // mFlutterDialog::show would throw NullPointerException.
        initFlutterViewController();

        setLaunchImage();

        // Without permission a request is sent instead, and initFlutterView runs later from
        // onRequestPermissionsResult.
        if (checkStoragePermission()) {
            initFlutterView();
        }
        // Registered last, so events posted before the end of onCreate are not delivered.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        ivLaunch = findViewById(R.id.iv_launch);
        mHomeFlutterView = findViewById(R.id.home_flutter_view);
        mFlutterDialog = new FlutterDialog(this);
    }

    private void initFragmentLifecycleCallbacks() {
        // The overrides only add debug logs for attach and detach, then defer to the base class.
        fragmentLifecycleCallbacks = new FragmentLifecycleCallbacks(new Class[0]) {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                super.onFragmentAttached(fm, f, context);
                Log.d(TAG, f.getClass().getSimpleName() + "     onFragmentAttached");
            }

            @Override
            public void onFragmentDetached(FragmentManager fm, Fragment f) {
                super.onFragmentDetached(fm, f);
                Log.d(TAG, f.getClass().getSimpleName() + "     onFragmentDetached");
            }
        };
        // true also reports nested child fragments, such as pages hosted inside
        // DialogWrapperFragment.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, true);
    }

    private  void initFlutterViewController() {
        // The first argument is the parent of the files directory, which is the app's private data
        // directory path.
        SuperMapContext mSuperMapContext = new SuperMapContext(getFilesDir().getParent(), null, false);
        SuperMapEventListenerImpl superMapEventListener = new SuperMapEventListenerImpl(this);
        MapViewEventListenerImpl mapViewEventListener = new MapViewEventListenerImpl();

        flutterViewController = new FlutterViewController(this,
                mSuperMapContext,
                superMapEventListener,
                mapViewEventListener);
        mHomePageEventListener = mFlutterDialog::show;
    }

    private void initFlutterView() {
        // post defers the work until after layout, so getWidth and getHeight hold real sizes;
        // called directly from onCreate both would be 0.
        mHomeFlutterView.post(() -> {
            flutterViewController.createHomepageView(this, mHomeFlutterView,
                    mHomeFlutterView.getWidth(),
                    mHomeFlutterView.getHeight(),
                    StatusBarUtil.getStatusBarHeight(this),
                    mHomePageEventListener, () -> {
                        // When the ready callback fires, the container is shown at once and the
                        // launch image is removed 500 ms later, so it covers the first frames.
                        mHandler.postDelayed(() -> ivLaunch.setVisibility(View.GONE), 500);
                        mHomeFlutterView.setVisibility(View.VISIBLE);

                    });
            // The map view is shorter than the container by the status bar; for example, 2000 px
            // minus 80 px gives 1920 px.
            int mapFlutterViewHeight=mHomeFlutterView.getHeight() - StatusBarUtil.getStatusBarHeight(this);
            mFlutterDialog.initMapFlutterView(flutterViewController, mapFlutterViewHeight);
            flutterViewController.createPageView(this, mHomeFlutterView.getWidth(),
                    mHomeFlutterView.getHeight(),
                    StatusBarUtil.getStatusBarHeight(this));

        });
    }

    private void setLaunchImage() {
        // try-with-resources closes the stream. On IOException the launch image stays empty and
        // startup goes on.
        try (InputStream ims = getAssets().open("flutter_assets/packages/popular/images/standalone_launch_image.png")) {
            ivLaunch.setImageBitmap(BitmapFactory.decodeStream(ims));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onBackPressed() {
        // The instanceof check below also handles a null result.
        Fragment dialogFragment = ActivityUtils.getShowingDialogFragment(this);
        if (dialogFragment instanceof DialogFragment) {
            // A BaseDialogFragment whose backPressed returns true consumes the press and stays
            // open. Otherwise the dialog is dismissed, and dismissAllowingStateLoss does not throw
            // after state has been saved.
            if (dialogFragment instanceof BaseDialogFragment && ((BaseDialogFragment) dialogFragment).backPressed())
                return;
            ((DialogFragment) dialogFragment).dismissAllowingStateLoss();
        } else {
            // With no dialog showing, the press goes to the Flutter home page. super.onBackPressed
            // is never called, so this method does not finish the activity.
            if (flutterViewController != null) {
                flutterViewController.onHomepageBackPressed();
            }
        }

    }

    /**
     * Returns true when permission is granted. Otherwise it starts the request and returns false,
     * and the answer arrives in onRequestPermissionsResult.
     */
    boolean checkStoragePermission() {
        if ((PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_STORAGE_REQUEST_CODE);
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the destroyed activity stops receiving
        // events.
        EventBus.getDefault().unregister(this);
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts Umeng analytics page tracking; onPause ends it.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_STORAGE_REQUEST_CODE) {
            // Only the first result is checked. An empty array, as when the request is cancelled,
            // skips the toast.
            if (permissions.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "为保证正常使用，请开启存储数据权限哦", Toast.LENGTH_LONG).show();
            }
            // The Flutter view is built whether or not permission was granted; the toast only asks
            // the user to enable it.
            initFlutterView();
        } else {
            mFlutterDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initPageHelper() {
        // Navigation calls from the web view and photo modules arrive here and open pages as
        // dialog fragments wrapped by showDialogFragment.
        PageControlHelper mHelper = new PageControlHelper() {
            @Override
            public void openFragment(Fragment fragment) {
                showDialogFragment(fragment);
            }

            @Override
            public void openBottomFragment(Fragment fragment) {
                // Bottom pages use animation type 1 and are not fullscreen; plain pages use -1.
                showDialogFragment(fragment, null, false, 1);
            }


            @Override
            public void closeFragment(Fragment fragment) {
                // Handles both the wrapper itself and a page hosted inside one. Any other fragment
                // is left open.
                if (fragment instanceof DialogWrapperFragment) {
                    ((DialogWrapperFragment) fragment).dismiss();
                } else if (fragment.getParentFragment() instanceof DialogWrapperFragment) {
                    ((DialogWrapperFragment) fragment.getParentFragment()).dismiss();
                }
            }

            @Override
            public void gotoHomePage() {
                Fragment dialogFragment = ActivityUtils.getShowingDialogFragment(HomePageActivity.this);
                // Dismisses the reported dialog only when it is a BaseDialogFragment; other kinds
                // stay open.
                if (dialogFragment instanceof BaseDialogFragment) {
                    ((BaseDialogFragment) dialogFragment).dismiss();
                }
            }

            @Override
            public void backToPrePage() {
                Fragment dialogFragment = ActivityUtils.getShowingDialogFragment(HomePageActivity.this);
                // closeFragment then acts only if this is a DialogWrapperFragment or is hosted
                // inside one.
                if (null != dialogFragment)
                    closeFragment(dialogFragment);
            }

            @Override
            public void openWebView(String url, String... params) {
                WebViewBaseFragment fragment = WebViewBaseFragment.getWebView(url, params);
                showDialogFragment(fragment);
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
            public boolean clearLocalStorage(String key) {
                return false;
            }

            @Override
            public void closeFragmentByUrl(String url) {

            }

            @Override
            public String getAllTripData(int activityId, int isDeleted, int isLogIn) throws JSONException {
                return null;
            }

            @Override
            public String getCollectData() {
                return null;
            }

            @Override
            public double[] getCurrentMapCenterPosition() {
                return new double[0];
            }

            @Override
            public String getLocalStorage(String key, String defaultValue) {
                return null;
            }

            @Override
            public double[] getLocations() {
                return new double[0];
            }

            @Override
            public int getRegionIDByLatLon(double lat, double lon) {
                return 0;
            }

            @Override
            public int getRegionIdByScreenCenter() {
                return 0;
            }

            @Override
            public String getTripData(String key) throws JSONException {
                return null;
            }

            @Override
            public void onDownloadStart(Context context, String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            }

            @Override
            public void openMapDownloadPage(boolean create) {

            }

            @Override
            public void openNavigationPage(double startLatitude, double startLongitude, String stopName) {

            }

            @Override
            public void openTravelPlanPoi(String id) {

            }

            @Override
            public boolean setLocalStorage(String key, String value, String extraData) {
                return false;
            }

            @Override
            public boolean setTripData(String key, String json) throws JSONException {
                return false;
            }

            @Override
            public void showJourneyCommonWebFragment(String json) {

            }

            @Override
            public void showPoiFromWebViewChat(String json) {

            }

        };
        // The same helper instance is shared by both modules.
        WebViewUtils.setHelper(mHelper);
        PhotoUtils.setHelper(mHelper);
    }
    /**
     * Default form: args null, not fullscreen, animation type -1.
     */
    private void showDialogFragment(Fragment fragment) {
        showDialogFragment(fragment, null, false, -1);
    }

    private String getFragmentTag(Fragment fragment) {
        // Falls back to the class name so show() always gets a tag; an untagged
        // WebViewBaseFragment gets its fully qualified class name.
        return fragment.getTag() == null ? fragment.getClass().getName() : fragment.getTag();
    }

    private Fragment showDialogFragment(Fragment fragment, Bundle args, boolean fullscreen, int animationMode) {
        // Showing a dialog after onSaveInstanceState would throw IllegalStateException, so the
        // call returns null and nothing opens.
        if (getSupportFragmentManager().isStateSaved()) {
            return null;
        }
        // Both callers pass null args, so the wrapper receives only the fragment.
        DialogFragment dialogFragment = DialogWrapperFragment.newInstance(fragment, args).setFullScreen(fullscreen).setAnimationType(animationMode);
        dialogFragment.show(getSupportFragmentManager(), getFragmentTag(fragment));
        return dialogFragment;
    }
}
