/*
 * Shows a Flutter homepage and opens the map in a dialog, choosing the map view and the permission
 * path from the plugin id. onDiffPluginInit either builds the page at once or waits for a
 * permission result, and onRequestPermissionsResult completes that wait; both routes end in
 * initFlutterView. After layout, initFlutterView creates the homepage Flutter view, sizes the
 * MapDialog below the status bar and creates the page view. The home page event listener maps
 * Flutter's requests to open the map or close the homepage onto the dialog and finish().
 */
package com.dralabex.supermap.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.supermap.R;
import com.dralabex.supermap.base.widget.CallCarsMapView;
import com.dralabex.supermap.base.widget.MapDialog;
import com.dralabex.supermap.base.widget.MapStandaloneView;
import com.dralabex.supermap.base.widget.NormalMapView;
import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.framework.HomeBaseDialogFragment;
import com.dralabex.supermap.framework.PluginIntent;
import com.dralabex.supermap.zzc.FlutterAARUtil;

import java.util.Map;

public class BasePageHomeActivity extends BaseActivity {

    /**
     * Built in initFlutterViewController; opening the map shows mMapDialog with the given create
     * listener, and closing the homepage finishes the activity.
     */
    protected FlutterViewController.HomePageEventListener mHomePageEventListener;

    // flutter页面容器
    protected ViewGroup mHomeFlutterView;
    protected MapDialog mMapDialog;
    /**
     * Taken from FlutterAARUtil and passed to every Flutter view and map view created here.
     */
    protected Map<String, Object> extendData;

    public BasePageHomeActivity() {
        extendData = FlutterAARUtil.INSTANCE.getExtendData();
    }

    @Override
    protected void initView() {
        mHomeFlutterView = findViewById(R.id.home_flutter_view);
        // Dismissing the map dialog resumes the Flutter controller, if one exists.
        mMapDialog = new MapDialog(this, new HomeBaseDialogFragment.DismissListener() {
            @Override
            public void onDismiss() {
                if (flutterViewController != null) {
                    flutterViewController.onResume();
                }
            }
        });
        super.initView();
    }

    @Override
    protected void initFlutterViewController() {
        super.initFlutterViewController();
        mHomePageEventListener = new FlutterViewController.HomePageEventListener() {
            @Override
            public void openMap(FlutterViewController.MainViewCreateListener mainViewCreateListener) {
                mMapDialog.show(mainViewCreateListener);
            }

            @Override
            public void closeHomePage() {
                finish();
            }
        };
    }

    /**
     * 初始化首页信息
     */
    protected void initFlutterView(MapStandaloneView mapStandaloneView) {
        // Posting runs after the container is laid out, so getWidth and getHeight give real sizes
        // instead of 0.
        mHomeFlutterView.post(() -> {
            // 首页
            flutterViewController.createHomepageView(this, mHomeFlutterView, mHomeFlutterView.getWidth(),
                    mHomeFlutterView.getHeight(), StatusBarUtil.getStatusBarHeight(this), mHomePageEventListener, () -> mHomeFlutterView.setVisibility(View.VISIBLE), extendData, null);
            // For example, a 2000 px container with an 80 px status bar gives a 1920 px dialog.
            int dialogHeight = mHomeFlutterView.getHeight() - StatusBarUtil.getStatusBarHeight(this);
            // 地图弹窗
            mMapDialog.initView(flutterViewController, dialogHeight, mapStandaloneView);
            // This overload takes no container; a launch uri is forwarded to Flutter once the page
            // is created.
            flutterViewController.createPageView(this, mHomeFlutterView.getWidth(),
                    mHomeFlutterView.getHeight(), StatusBarUtil.getStatusBarHeight(this), extendData, () -> {
                        if (uri != null) {
                            // 外部路由进来的处理
                            flutterViewController.sendPluginIntent(new PluginIntent(uri.toString(), null, null, null));
                        }
                    });

            afterInitFlutterView();
        });
    }

    @Override
    protected void onDiffPluginInit(String pluginId) {
        super.onDiffPluginInit(pluginId);
        switch (pluginId) {
            case FlutterPluginIds.CALL_CAR: {
                // The order matters: onRequestPermissionsResult reads grantResults[1] and [2] as
                // the fine and coarse location results.
                String[] needPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION};

                // 需要检查动态权限(android 6.0以上)
                if (checkPermissions(needPermissions)) {
                    initFlutterView(getMapStandaloneCallCarsView());
                } else {
                    ActivityCompat.requestPermissions(
                            this,
                            needPermissions,
                            CALL_CARS_REQUEST_CODE);
                }
            }
            break;
            case FlutterPluginIds.POPULAR: {
                // The popular plugin builds with no permission check.
                initFlutterView(getMapStandalonePopularView());
            }
            break;
            default: {
                // When this returns false nothing is built here; the WRITE_STORAGE_REQUEST_CODE
                // result branch builds the popular page whether or not storage was granted.
                if(checkStoragePermission()){
                    initFlutterView(getMapStandalonePopularView());
                }

            }
            break;
        }
    }

    /**
     * Each call makes a new view that shares extendData; the call-car variant below works the same
     * way.
     */
    private NormalMapView getMapStandalonePopularView() {
        NormalMapView mapStandaloneView = new NormalMapView(this, flutterViewController);
        mapStandaloneView.setFlutterExtendData(extendData);
        return mapStandaloneView;
    }

    private CallCarsMapView getMapStandaloneCallCarsView() {
        CallCarsMapView mapStandaloneView = new CallCarsMapView(this, flutterViewController);
        mapStandaloneView.setFlutterExtendData(extendData);
        return mapStandaloneView;
    }

    /**
     * Differs from the fragment's 20001, so each class's result handler matches only its own
     * prompt.
     */
    private static final int CALL_CARS_REQUEST_CODE = 20002;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case WRITE_STORAGE_REQUEST_CODE:
                //如果拒绝权限，弹框提示
                if ((permissions.length > 0) && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, "为保证正常使用，请开启存储数据权限哦", Toast.LENGTH_LONG).show();
                }
                initFlutterView(getMapStandalonePopularView());
                break;
            case CALL_CARS_REQUEST_CODE:
                // Only the location results are checked. If both are denied no page is built.
                if ((grantResults.length > 2) && (grantResults[1] == PackageManager.PERMISSION_GRANTED
                        || grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                    initFlutterView(getMapStandaloneCallCarsView());
                }
                break;
            default:
                // Any other request code is passed on to the map dialog, if it exists.
                if (mMapDialog != null) {
                    mMapDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
        }
    }
}
