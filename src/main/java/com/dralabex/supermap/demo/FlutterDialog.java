/*
 * Shows a MapFlutterView full-screen inside a HomeBaseDialogFragment and passes permission
 * results, back presses and marker clearing on to it. initMapFlutterView must run before show,
 * onRequestPermissionsResult or the key and dismiss listeners, because they use mapFlutterView
 * without a null check. show builds a new dialog each time it opens. isShow blocks a second
 * opening until the dismiss listener resets it and hides the map.
 */
package com.dralabex.supermap.demo;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.supermap.framework.ClearMarkerEvent;
import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.framework.HomeBaseDialogFragment;

public class FlutterDialog {
    private final static String TAG =FlutterDialog.class.getSimpleName();
    private HomeBaseDialogFragment baseDialog;
    private MapFlutterView mapFlutterView;
    private FragmentActivity mFragmentActivity;
    private int mDialogHeight;
    /**
     * True from show until the dialog's dismiss callback runs.
     */
    private boolean isShow=false;

    public FlutterDialog(FragmentActivity fragmentActivity) {
        this.mFragmentActivity =fragmentActivity;
    }

    public void initMapFlutterView(FlutterViewController controller, int dialogHeight) {
        mDialogHeight =dialogHeight;
        mapFlutterView =new MapFlutterView(mFragmentActivity, controller);
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mapFlutterView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void show(FlutterViewController.MainViewCreateListener listener) {
        if (isShow){
            return;
        }
        isShow=true;
        // Only a false result leads to the explicit showMapView call at the end of this method.
        boolean result= mapFlutterView.initMapIfNeed(listener);
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mapFlutterView.getContentView().setLayoutParams(layoutParams);
        // With an immersive status bar, top padding equal to the status bar height keeps the
        // content below it.
        if (StatusBarUtil.isActivityImmersion(mFragmentActivity)) {
            mapFlutterView.getContentView().setPadding(0, StatusBarUtil.getStatusBarHeight(mFragmentActivity), 0, 0);
        }
        baseDialog =new HomeBaseDialogFragment();
        baseDialog.init(mapFlutterView.getContentView(),mDialogHeight);
        baseDialog.setOnKeyListener(mOnKeyDownListener);
        baseDialog.setDismissListener(mDismissListener);
        baseDialog.show(mFragmentActivity.getSupportFragmentManager(),"SuperMapDialog");
        // The view is given the dialog it is in after show; the dismiss listener clears it again.
        mapFlutterView.setDialog(baseDialog);
        if (!result)
        mapFlutterView.showMapView();
    }

    /**
     * The null check makes this a no-op before initMapFlutterView has run.
     */
    public void onEvent(ClearMarkerEvent event){
        if (mapFlutterView !=null) {
            mapFlutterView.hidePoiMarker();
        }

    }

    private HomeBaseDialogFragment.DismissListener mDismissListener
            = new HomeBaseDialogFragment.DismissListener() {

        @Override
        public void onDismiss() {
            isShow=false;
            mapFlutterView.hideMapView();
            mapFlutterView.setDialog(null);
        }
    };

    private HomeBaseDialogFragment.OnKeyListener mOnKeyDownListener = new HomeBaseDialogFragment.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the key-down half of a Back press is handled, so one press acts once; every
            // other key event returns false.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // The view gets the first chance to consume Back, and only if it declines is the
                // dialog dismissed; in both cases the event is consumed.
                if (onBackPressed()){
                    return true;
                }
                baseDialog.dismiss();
                return true;
            } else {
                return false;
            }
        }
    };

    private boolean onBackPressed() {
        return mapFlutterView.onBackPressed();
    }
}
