/*
 * Runs a map screen built from a TTMapView, an overlay of Flutter views driven by a
 * SuperMapContext, location tracking with reverse geocoding, login events and web pages shown as
 * dialog fragments. onCreate asks for permissions, registers with EventBus, starts location if
 * allowed, and waits until the map is ready before creating everything that needs the map
 * controller: the zoom label, click listeners and the Flutter overlay. Permission results come
 * back through onRequestPermissionsResult, which picks a follow-up action by request code.
 * mSaveBitmap hands an image from the Flutter save callback to saveImageToGallery, and onDestroy
 * undoes the location, EventBus and fragment-callback registrations.
 */
package com.dralabex.supermap.demo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.dralabex.account.login.AccountManageUtils;
import com.dralabex.account.login.account.Account;
import com.dralabex.account.login.account.UserManager;
import com.dralabex.account.login.event.LoginSuccessEvent;
import com.dralabex.map.location.LocationManager;
import com.dralabex.map.location.natives.NativeLocationProvider;
import com.dralabex.map.webview.WebViewNormalFragment;
import com.dralabex.map.webview.WebViewUtils;
import com.dralabex.module.common.fragment.BaseDialogFragment;
import com.dralabex.module.common.fragment.DialogWrapperFragment;
import com.dralabex.module.common.fragment.FragmentLifecycleCallbacks;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.module.common.system.ToastUtil;
import com.dralabex.module.common.utils.ActivityUtils;
import com.dralabex.module.common.utils.PageControlHelper;
import com.dralabex.sdk.MapCommonInterfaceImp;
import com.dralabex.sdk.MapboxUtils;
import com.dralabex.sdk.TTMapView;
import com.dralabex.supermap.R;
import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.framework.SuperMapContext;
import com.dralabex.supermap.utils.IOThread;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class MainActivity extends FragmentActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Assigned when this activity finds the view in onCreate; the view is also added as a
     * lifecycle observer so it gets the activity's lifecycle events.
     */
    private TTMapView mMapView;
    /**
     * Null until the map-ready callback runs, which is why the test button checks it before moving
     * the camera.
     */
    private MapboxMap mMapCtrl;
    /**
     * Image waiting to be saved, decoded from the PNG bytes sent by the Flutter side. It stays set
     * while write permission is being asked for, and saveImageToGallery sets it back to null after
     * each attempt that reaches the file write.
     */
    Bitmap mSaveBitmap;

    private FragmentLifecycleCallbacks fragmentLifecycleCallbacks;

    /**
     * Created inside the map-ready callback, so it is null until the map has loaded.
     */
    private FlutterViewController flutterViewController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout);

        StatusBarUtil.setStatusBarImmersion(this, false);
        StatusBarUtil.setStatusBarDarkTheme(this, true);

        // Asks for storage and both location permissions under request code 0 when any of them is
        // missing; case 0 in onRequestPermissionsResult then tries to start location again.
        checkPermission();
        // Needed so onLoginSuccessEvent receives events; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // 开始定位服务
        LocationManager locationManager= LocationManager.Companion.getInstance();
        locationManager.setOnLocationChangeListener(new LocationManager.OnLocationChangeListener() {
            @Override
            public void onLocationChanged(String provider, Location location) {
                LogUtils.d(TAG, "get location : " + location.toString());
                // Geocoder lookups can block on network or disk, so they run on IOThread instead
                // of the main thread; the results are only logged.
                IOThread.post(() -> {
                    // 通过经纬度获取国家、省份、城市
                    Geocoder geocoder = new Geocoder(MainActivity.this, Locale.CHINA);

                    try {
                        // Asks for at most one address near the reported point.
                        List<Address> loc = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                        for (Address address : loc) {
                            LogUtils.d(TAG, "get address : " + address.toString());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
            }
        });
        // 添加本地定位
        locationManager.addProvider(new NativeLocationProvider(this));

        // 开始定位
        requestLocation();

        fragmentLifecycleCallbacks = new FragmentLifecycleCallbacks();
        // The true argument makes the callbacks also cover fragments in child fragment managers.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, true);

        mMapView = (TTMapView) findViewById(R.id.ttmapview);
        mMapView.onCreate(savedInstanceState);
        getLifecycle().addObserver(mMapView);

        // Every step that needs the map controller lives in this callback, because the controller
        // only exists once the map is ready.
        mMapView.setMapReadyListener((ctrl) -> {
            MapCommonInterfaceImp mapCommonInterfaceImp = new MapCommonInterfaceImp(mMapView.getContext(), ctrl);

            mMapCtrl = ctrl;

            // Updating on both move and idle keeps the label current during a gesture and exact
            // once the camera stops.
            mMapCtrl.addOnCameraMoveListener(this::updateZoom);
            mMapCtrl.addOnCameraIdleListener(this::updateZoom);

            findViewById(R.id.btn_debug).setOnClickListener((View v) -> {
                mMapCtrl.cycleDebugOptions();
            });
            // Fills the label right away so it shows the starting zoom before any camera movement.
            updateZoom();

            // 初始化地图api上下文
            SuperMapContext superMapContext = new SuperMapContext(getFilesDir().getParent(), mMapCtrl, true);

            // The subclass decodes the PNG bytes into mSaveBitmap and saves at once if write
            // permission is held. Otherwise checkWritePermission requests it, and the save
            // continues in onRequestPermissionsResult.
            flutterViewController = new FlutterViewController(this, superMapContext, new SuperMapEventListenerImpl(this) {
                @Override
                public void saveImageToGallery(byte[] pngImageBytes) {
                    // BitmapFactory returns null for bytes it cannot decode, and
                    // saveImageToGallery does nothing when the bitmap is null.
                    mSaveBitmap = BitmapFactory.decodeByteArray(pngImageBytes, 0, pngImageBytes.length);
                    if(checkWritePermission())
                        MainActivity.this.saveImageToGallery();
                }
            }, new MapViewEventListenerImpl());

            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.fv_map_overlay);
            // Width and height are the overlay's size at this moment, along with the status bar
            // height.
            flutterViewController.createDoubleViews(this, viewGroup, viewGroup.getWidth(), viewGroup.getHeight(), StatusBarUtil.getStatusBarHeight(this));

            // In the Mapbox SDK, a listener that returns true stops later click listeners. So the
            // toast listener below only runs when the Flutter controller does not consume the
            // click.
            mMapCtrl.addOnMapClickListener((LatLng lng) -> {
                return flutterViewController.onMapClickListener(lng);
            });

            mMapCtrl.addOnMapClickListener(latLng -> {
                Toast.makeText(MainActivity.this, "点击地图", Toast.LENGTH_SHORT).show();
                // Returning false leaves the click unconsumed for any listener added after this
                // one.
                return false;
            });
        });

        Button clearMapCache = (Button) findViewById(R.id.btn_clear);
        clearMapCache.setOnClickListener((v) -> {
            MapboxUtils.clearMapboxCache(v.getContext());
        });

        findViewById(R.id.test_btn).setOnClickListener(v -> {
            // The map may not be ready yet, and the camera cannot move without a controller.
            if (mMapCtrl == null) {
                return;
            }
            // Fixed point and zoom 3.1 used only by this test button.
            LatLng latLng = new LatLng(23.71, 120.925);
            // 移动至台湾
            mMapCtrl.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 3.1d));
        });

        findViewById(R.id.test_login_btn).setOnClickListener(v -> {
            // When not logged in, starts the login flow; success comes back as a LoginSuccessEvent
            // on this activity.
            if (!UserManager.isLoginZentafen()) {
                AccountManageUtils.login(this, false);
            } else {
                // 已登录
                ToastUtil.show(MainActivity.this, "已登录", 1);
                LogUtils.d(TAG, "登录id：" + UserManager.getUserID() + "\n nickName:" + UserManager.getKeyNickName());
            }
        });

        // Registers page-control hooks for web pages. openFragment shows a page as a wrapped
        // dialog, and gotoHomePage closes the dialog fragment currently showing.
        WebViewUtils.setHelper(new PageControlHelper() {
            @Override
            public void openFragment(Fragment fragment) {
                MainActivity.this.openFragment(fragment, null);
            }

            @Override
            public void gotoHomePage() {
                // Only a BaseDialogFragment is dismissed; any other showing fragment, or none,
                // leaves the screen unchanged.
                Fragment dialogFragment = ActivityUtils.getShowingDialogFragment(MainActivity.this);
                if (dialogFragment instanceof BaseDialogFragment) {
                    ((BaseDialogFragment)dialogFragment).dismiss();
                }
            }

            @Override
            public void backToPrePage() {

            }

            @Override
            public double[] getCurrentMapCenterPosition() {
                return new double[0];
            }

            @Override
            public void closeFragment(Fragment fragment) {
            }

            @Override
            public void closeFragmentByUrl(String url) {
            }

            @Override
            public void showJourneyCommonWebFragment(String url) {

            }

            @Override
            public void openNavigationPage(double longitude, double latitude, String address) {

            }

            @Override
            public int getRegionIdByScreenCenter() {
                return 0;
            }

            @Override
            public boolean clearLocalStorage(String key) {
                return false;
            }

            @Override
            public void openBottomFragment(Fragment fragment) {

            }

            @Override
            public boolean setLocalStorage(String key, String value, String nameSpace) {
                return false;
            }

            @Override
            public void onDownloadStart(Context mContext, String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            }

            @Override
            public String getUserAgent() {
                return null;
            }

            @Override
            public String getCollectData() {
                return null;
            }

            @Override
            public void showPoiFromWebViewChat(String poiInfo) {
            }

            @Override
            public String getCustomUserAgent() {
                return null;
            }

            @Override
            public void openMapDownloadPage(boolean needMobileData) {

            }

            @Override
            public void openWebView(String url, String... header) {
            }

            @Override
            public double[] getLocations() {
                return new double[0];
            }

            @Override
            public String getLocalStorage(String key, String nameSpace) {
                return null;
            }

            @Override
            public String getTripData(String key) throws JSONException {
                return null;
            }

            @Override
            public String getAllTripData(int startIndex, int count, int mode) throws JSONException {
                return null;
            }

            @Override
            public boolean setTripData(String key, String value) throws JSONException {
                return false;
            }

            @Override
            public void openTravelPlanPoi(String poiInfo) {

            }

            @Override
            public int getRegionIDByLatLon(double lat, double lon) {
                return 0;
            }
        });

        findViewById(R.id.test_h5_btn).setOnClickListener(v -> {
            String testUrl = "https://www.maker.example/app/map?nogohomebtn=1";
            Fragment fragment = WebViewNormalFragment.getWebView(this, testUrl, "测试h5");
            // The tag becomes the fragment manager tag of the dialog that wraps the page.
            openFragment(fragment, "h5");
        });

        findViewById(R.id.test_feedback_btn).setOnClickListener(v -> {
            String testUrl = "https://m.partner.example/app_apis/feedback/feedback.html";
            Fragment fragment = WebViewNormalFragment.getWebView(this, testUrl, "测试h5");
            openFragment(fragment, "feedback");
        });
    }


    private void openFragment(Fragment fragment, String tag) {

        // Wrapping the page in DialogWrapperFragment shows it as a dialog over the map, and
        // onBackPressed then gives it the first chance to handle back.
        DialogWrapperFragment dialogWrapperFragment = DialogWrapperFragment.newInstance(fragment);

        dialogWrapperFragment.show(getSupportFragmentManager(), tag);
    }

    /**
     * Works for any permission, not just read permissions. It returns true when the permission is
     * granted; otherwise it starts a request and returns false, so the caller has to act again
     * once the result arrives.
     */
    public boolean checkReadPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{ permission }, requestCode);
            return false;
        }
    }

    /**
     * Turns a Gson tree into plain collections recursively: nested objects become HashMaps and
     * arrays become Lists, while primitives and JSON null stay as JsonElement objects. For
     * {"a":[1,{"b":2}]} it gives a map whose "a" entry is a list holding the element 1 and a map
     * {b=2}.
     */
    public static Map<String, Object> toMap(JsonObject object) {
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            String key = entry.getKey();
            // Typed as Object so the instanceof checks below choose the branch.
            Object value = entry.getValue();
            if (value instanceof JsonArray) {
                map.put(key, toList((JsonArray) value));
            } else if (value instanceof JsonObject) {
                map.put(key, toMap((JsonObject) value));
            } else {
                map.put(key, value);
            }
        }
        return map;
    }

    /**
     * Same recursion as toMap, with elements kept in index order.
     */
    public static List<Object> toList(JsonArray array) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JsonElement value = array.get(i);
            if (value instanceof JsonArray) {
                list.add(toList((JsonArray) value));
            } else if (value instanceof JsonObject) {
                list.add(toMap((JsonObject) value));
            } else {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * The type token passed to registerTypeAdapter and to fromJson must be the same Map<String,
     * Object> type, or Gson would not pick MapTypeAdapter for the top-level value.
     */
    public static Map<String, Object> parseJson(String json) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(new TypeToken<Map<String, Object>>() {
                }.getType(), new MapTypeAdapter()).create();
        Map<String, Object> retMap = gson.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
        return retMap;
    }

    @Override
    public void onBackPressed() {
        // A showing BaseDialogFragment handles back first. If its backPressed returns false it is
        // dismissed; with no such fragment, the activity's default back runs.
        Fragment fragment = ActivityUtils.getShowingDialogFragment(this);
        if (fragment != null && fragment instanceof BaseDialogFragment) {
            if (!((BaseDialogFragment) fragment).backPressed()) {
                ((BaseDialogFragment) fragment).dismiss();
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Called only from listeners and code set up in the map-ready callback, so mMapCtrl is set by
     * then. A zoom of 3.14 shows as "zoom: 3.1"; String.format uses the default locale, so the
     * decimal separator follows the device settings.
     */
    void updateZoom() {
        TextView text = (TextView)findViewById(R.id.tv_scale);
        double value = mMapCtrl.getCameraPosition().zoom;
        text.setText("zoom: " + String.format("%.1f",value));
    }

    /**
     * Returns false at the first permission that is not granted; an empty array gives true.
     */
    private boolean checkPermissions(String[] permissions) {
        for (String permission : permissions) {
            int permissionCheck = ActivityCompat.checkSelfPermission(this, permission);
            boolean hasPermission = (permissionCheck == PackageManager.PERMISSION_GRANTED);
            if (!hasPermission) {
                return false;
            }
        }
        return true;
    }

    /**
     * Request code 0 must match case 0 in onRequestPermissionsResult.
     */
    void checkPermission() {
        String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION };
        if (!checkPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 0);
        }
    }

    /**
     * True means the caller can save now; false means a request under
     * REQUEST_WRITE_EXTERNAL_STORAGE has started.
     */
    boolean checkWritePermission() {
        String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!checkPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_WRITE_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                // 定位权限
                requestLocation();
                break;
            case REQUEST_CALL_PERMISSION:
                // The call flow asks for a single permission, so the first result is the only one
                // that matters.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // makeCall checks CALL_PHONE again before dialing.
                    makeCall("tel:" + "000 000 0000");
                } else {
                    Toast.makeText(this, "请允许拨号权限后再试", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE:
                // Called without reading grantResults, and it returns at once when no bitmap is
                // pending; the location start is tried again too.
                saveImageToGallery();
                requestLocation();
                break;

            default:
                break;
        }
    }

    /**
     * Kept apart from 0, which checkPermission uses, so each result reaches the right case.
     */
    public static final int REQUEST_CALL_PERMISSION = 10111;
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 10112;

    /**
     * phoneNo must be a tel: URI string. ACTION_CALL dials without user confirmation and needs
     * CALL_PHONE; if that is missing, a request starts and the result handler calls this method
     * again.
     */
    public void makeCall(String phoneNo) {
        if (checkReadPermission(Manifest.permission.CALL_PHONE, REQUEST_CALL_PERMISSION)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phoneNo));
            startActivity(intent);
        }
    }

    /**
     * MAIN thread mode delivers the event on the main thread; this only works while the activity
     * is registered with EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent event) {
        Account account = event.getAccount();
        if (account != null) {
            // Only the user id is stored; the other fields are passed as empty or null.
            UserManager.updateInfo(account.getUserId(), "", null, null);
        }
        LogUtils.d(TAG, "login success:" + event.toString());
    }

    @Override
    protected void onDestroy() {
        // Undoes each registration made in onCreate before the activity is torn down.
        stopLocation();
        EventBus.getDefault().unregister(this);

        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks);

        super.onDestroy();
    }

    private void requestLocation() {
        if(checkPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION })) {
            LocationManager.Companion.getInstance().start(1000 * 10, true);
        }
    }

    private void stopLocation() {
        LocationManager.Companion.getInstance().stop();
    }

    /**
     * Writes mSaveBitmap to the app's external Pictures directory, adds it to MediaStore, then
     * triggers a media scan so galleries see the file. A successful pass ends with the pending
     * bitmap cleared and a toast.
     */
    final void saveImageToGallery() {
        if(mSaveBitmap != null) {
            // A millisecond timestamp gives a new file name on each save.
            String dstFileName = System.currentTimeMillis() + ".jpg";
            File file = getExternalFilesDir(Environment.DIRECTORY_PICTURES); //获取外部存储的某一类文件路径
            File mImageFile = new File(file, dstFileName); //图片的真实地址
            try {
                FileOutputStream fos = new FileOutputStream(mImageFile);

                // JPEG at quality 100; JPEG has no alpha channel, so any transparency in the PNG
                // is lost.
                mSaveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                // If the write fails, the pending image is dropped, so a later permission result
                // does not try to save it again.
                mSaveBitmap = null;
                return;
            }

            try {
                // insertImage adds a MediaStore entry from the saved file; if it fails, the error
                // is only printed and the steps below still run.
                MediaStore.Images.Media.insertImage(this.getContentResolver(), mImageFile.getAbsolutePath(), dstFileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            //保存图片后发送广播通知更新数据库
            mSaveBitmap = null;
            // From KitKat on, the file is scanned and the URI from the scan is broadcast; older
            // versions broadcast ACTION_MEDIA_MOUNTED for the parent directory instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(this, new String[] { mImageFile.getAbsolutePath() }, null, (String path, Uri uri) -> {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    this.sendBroadcast(intent);
                });
            } else {
                String relationDir = mImageFile.getParent();
                File file1 = new File(relationDir);
                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file1.getAbsoluteFile())));
            }

            // Shown whenever the file write succeeded, even if the MediaStore insert failed.
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        }
    }
}
