/*
 * General-purpose map shown in a dialog. On its first call, initMapIfNeed inflates the layout
 * padded below the status bar and wires the close icon to dismiss the current dialog fragment. It
 * also registers with EventBus only while the content is attached to a window, and starts map
 * setup. Camera move and camera idle events both refresh a zoom label that appears only in the
 * test environment.
 */
package com.dralabex.supermap.base.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.sdk.TTMapView;
import com.dralabex.supermap.R;
import com.dralabex.supermap.framework.FlutterViewController;
import com.dralabex.supermap.utils.FlutterUtil;

/**
 * 通用地图
 */
public class NormalMapView extends MapStandaloneView {
  private static final String TAG = NormalMapView.class.getSimpleName();

  public NormalMapView(FragmentActivity fragmentActivity, FlutterViewController flutterViewController) {
    super(fragmentActivity, flutterViewController);
  }

  /**
   * Set in initMapIfNeed and also used by CallCarsMapView.
   */
  protected TextView mTvScale;


  boolean initMapIfNeed(final FlutterViewController.MainViewCreateListener listener) {
    // A repeat call reports onAlreadyCreated and returns false, so the caller re-shows the
    // existing map.
    if (mContentView != null) {
      if (listener != null) {
        listener.onAlreadyCreated();
      }
      return false;
    }
    mContentView = LayoutInflater.from(mFragmentActivity).inflate(R.layout.normal_map_view_layout, null);
    mContentView.setPadding(0, StatusBarUtil.getStatusBarHeight(mFragmentActivity), 0, 0);
    mContentView.findViewById(R.id.map_dialog_close_icon).setOnClickListener(view -> {
      // Relies on setDialog having run; MapDialog.show sets the fragment right after showing it.
      mHomeBaseDialogFragment.dismiss();
    });
    // Tying EventBus registration to window attachment means ClearMarkerEvent is handled only
    // while the map is on screen.
    mContentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View view) {
        NormalMapView.super.onViewAttachedToWindow();
      }

      @Override
      public void onViewDetachedFromWindow(View view) {
        NormalMapView.super.onViewDetachedToWindow();
      }
    });
    TTMapView ttMapView = mContentView.findViewById(R.id.ttmapview);
    initMapView(ttMapView, listener);

    mTvScale = mContentView.findViewById(R.id.tv_scale);
    if (FlutterUtil.isTestEnv()) {
      mTvScale.setVisibility(View.VISIBLE);
    }
    return true;
  }

  void onCameraMoveCallback() {
    updateZoom();
  }

  void onCameraIdleCallback() {
    updateZoom();
  }

  private void updateZoom() {
    if (FlutterUtil.isTestEnv()) {
      // Formats the zoom to one decimal place; for example, a zoom of 12.34 shows as "zoom: 12.3",
      // using the default locale's decimal mark.
      mTvScale.setText("zoom: " + String.format("%.1f", mMapCtrl.getCameraPosition().zoom));
    }
  }
}
