/*
 * Hosts a MapStandaloneView's content inside a HomeBaseDialogFragment. initView must run before
 * show, because show, the back-key handler and the dismiss handler all dereference mapView. show
 * is guarded by isShow: it lets the view create its content lazily, then places that content full
 * size in a new fragment and hands the fragment to the view. A back press goes to the map view
 * first and dismisses the dialog only if the view does not consume it. The fragment's dismiss
 * callback resets isShow, hides the map, clears the view's dialog reference and then notifies the
 * outer listener.
 */
package com.dralabex.supermap.base.widget;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.framework.HomeBaseDialogFragment;

public class MapDialog {
  private static final String TAG = MapDialog.class.getSimpleName();
  private FragmentActivity mFragmentActivity;
  private MapStandaloneView mapView;
  private HomeBaseDialogFragment baseDialog;
  private int mDialogHeight;

  public MapDialog(FragmentActivity fragmentActivity) {
    this.mFragmentActivity = fragmentActivity;
  }

  public MapDialog(FragmentActivity fragmentActivity, HomeBaseDialogFragment.DismissListener onDismissListener) {
    this.mFragmentActivity = fragmentActivity;
    this.dismissListener = onDismissListener;
  }

  /**
   * Stores the height passed to the fragment in show and the view that show drives.
   */
  public void initView(FlutterViewController flutterViewController, int dialogHeight, MapStandaloneView mapView) {
    this.mDialogHeight = dialogHeight;
    this.mapView = mapView;
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (mapView != null) {
      mapView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * Stays true from show until the fragment's dismiss callback runs, which lets the dialog be
   * shown again afterwards.
   */
  private boolean isShow = false;
  private HomeBaseDialogFragment.OnKeyListener mOnKeyDownListener = new HomeBaseDialogFragment.OnKeyListener() {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      // Only the back key's down event is handled; the up event and every other key return false.
      if (keyCode == KeyEvent.KEYCODE_BACK
          && event.getAction() == KeyEvent.ACTION_DOWN) {
        // If the map view consumes the back press, the dialog stays open; otherwise it is
        // dismissed, and in both cases the key counts as handled.
        if (onBackPressed()) {
          return true;
        }
        baseDialog.dismiss();
        return true;
      }
      return false;
    }
  };

  public void show(final FlutterViewController.MainViewCreateListener listener) {
    // A repeat show reports onAlreadyCreated to the listener instead of building a second
    // fragment.
    if (isShow) { // 避免多实例的出现
      if (listener != null) {
        listener.onAlreadyCreated();
      }
      return;
    }
    isShow = true;
    boolean init = mapView.initMapIfNeed(listener);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);
    mapView.getContentView().setLayoutParams(params);
    // Each show builds a new fragment, but the same content view is reused across shows.
    baseDialog = new HomeBaseDialogFragment();
    baseDialog.init(mapView.getContentView(), mDialogHeight);
    baseDialog.setOnKeyListener(mOnKeyDownListener);
    baseDialog.setDismissListener(mDismissListener);
    baseDialog.show(mFragmentActivity.getSupportFragmentManager(), "SuperMapDialog");
    mapView.setDialog(baseDialog);
    // A reused content view already went through map setup, so showMapView undoes the hideMapView
    // done at the last dismiss.
    if (!init) {
      mapView.showMapView();
    }
  }

  private boolean onBackPressed() {
    return mapView.onBackPressed();
  }

  /**
   * This listener comes from the second constructor and may be null.
   */
  private HomeBaseDialogFragment.DismissListener dismissListener;
  private HomeBaseDialogFragment.DismissListener mDismissListener = new HomeBaseDialogFragment.DismissListener() {
    @Override
    public void onDismiss() {
      isShow = false;
      mapView.hideMapView();
      mapView.setDialog(null);
      if (dismissListener != null) {
        dismissListener.onDismiss();
      }
    }
  };

  /**
   * baseDialog is null until show has run. The outer listener hears of the dismiss through the
   * fragment's dismiss callback (mDismissListener).
   */
  public void dismiss() {
    baseDialog.dismiss();
  }
}
