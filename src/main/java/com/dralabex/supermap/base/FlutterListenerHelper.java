/*
 * Supplies a SuperMapEventListenerImpl for a given FragmentActivity.
 */
package com.dralabex.supermap.base;

import androidx.fragment.app.FragmentActivity;

import com.dralabex.supermap.base.listener.SuperMapEventListenerImpl;

public interface FlutterListenerHelper {
    SuperMapEventListenerImpl getFlutterEventListener(FragmentActivity activity);
}
