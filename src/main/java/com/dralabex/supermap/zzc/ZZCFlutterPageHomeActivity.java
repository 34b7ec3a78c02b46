package com.dralabex.supermap.zzc;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.dralabex.supermap.R;
import com.dralabex.supermap.base.BasePageHomeActivity;
import com.dralabex.supermap.base.widget.CallCarsMapView;
import com.dralabex.supermap.base.widget.NormalMapView;
import com.dralabex.supermap.zzc.event.UserLoginSuccessEvent;
import com.dralabex.supermap.zzc.event.UserLogoutSuccessEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZZCFlutterPageHomeActivity extends BasePageHomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs once super.onCreate has returned, so the ZZC flag is added to extendData only from
        // that point.
        initView();
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.zzc_home_page_activity_layout;
    }

    @Override
    protected void initView() {
        super.initView();
        extendData.put("isZZCPlugin", true);
    }

    @Override
    protected void initPageHelper() {
    }

    @Override
    protected void initFlutterViewController() {
        super.initFlutterViewController();
        flutterViewController.setMainDartFunctionName(FlutterAARUtil.INSTANCE.getMainFunctionName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetLoginUserInfoSuccessEvent(UserLoginSuccessEvent event) {
        flutterViewController.onLoginStateChange(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutSuccessEvent(UserLogoutSuccessEvent event) {
        flutterViewController.onLoginStateChange(false);
    }

    /**
     * Each helper builds a new view that shares the controller and the same extendData map, so the
     * flags set in initView reach Flutter.
     */
    private NormalMapView getMapStandalonePopularView() {
        NormalMapView infoView = new NormalMapView(this, flutterViewController);
        infoView.setFlutterExtendData(extendData);
        return infoView;
    }

    private CallCarsMapView getMapStandaloneCallCarsView() {
        CallCarsMapView standaloneMapView = new CallCarsMapView(this, flutterViewController);
        standaloneMapView.setFlutterExtendData(extendData);
        return standaloneMapView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 20001 is the storage request. A denial only shows a hint, and the popular map view loads
        // either way.
        if (requestCode == 20001) {
            // Only the first result is checked. An empty result, as from a cancelled request,
            // skips the hint.
            if (permissions.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "为保证正常使用，请开启存储数据权限哦", Toast.LENGTH_LONG).show();
            }
            initFlutterView(getMapStandalonePopularView());
        } else if (requestCode == 20002) {
            if (permissions.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initFlutterView(getMapStandaloneCallCarsView());
            }
        } else {
            // Any other request code is passed to the open map dialog, if there is one.
            if (mMapDialog != null) {
                mMapDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
