/*
 * Whatever category is tapped, each POI tap posts a ClearMarkerEvent(0, 0) on the default
 * EventBus.
 */
package com.dralabex.supermap.demo;

import com.dralabex.supermap.framework.ClearMarkerEvent;
import com.dralabex.supermap.framework.FlutterViewController;

import org.greenrobot.eventbus.EventBus;

public class MapViewEventListenerImpl implements FlutterViewController.MapViewEventListener {

    @Override
    public void onTapPoi(String cat) {
        EventBus.getDefault().post(new ClearMarkerEvent(0,0));
    }
}
