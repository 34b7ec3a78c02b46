/*
 * Turns the two map-view callbacks into EventBus events: a POI tap clears markers and a close
 * request posts CloseMapEvent. The tapped text is ignored.
 */
package com.dralabex.supermap.base.listener;

import com.dralabex.supermap.framework.ClearMarkerEvent;
import com.dralabex.supermap.framework.CloseMapEvent;
import com.dralabex.supermap.framework.FlutterViewController;

import org.greenrobot.eventbus.EventBus;

public class MapViewEventListenerImpl implements FlutterViewController.MapViewEventListener {
  @Override
  public void onTapPoi(String clickStr) {
    EventBus.getDefault().post(new ClearMarkerEvent(0, 0));
  }

  @Override
  public void closeMap() {
    EventBus.getDefault().post(new CloseMapEvent());
  }
}
