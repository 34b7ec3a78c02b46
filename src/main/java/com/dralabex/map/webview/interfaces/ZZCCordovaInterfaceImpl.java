package com.dralabex.map.webview.interfaces;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;

/** Cordova's interface for a web view hosted in a fragment: plugins reach the fragment through it. */
public class ZZCCordovaInterfaceImpl extends CordovaInterfaceImpl {

    private final Fragment fragment;

    public ZZCCordovaInterfaceImpl(AppCompatActivity activity, Fragment fragment) {
        super(activity);
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    /** Started from the fragment, so that the result comes back to it (and from it to the plugin). */
    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        setActivityResultCallback(command);
        setActivityResultRequestCode(requestCode);
        fragment.startActivityForResult(intent, requestCode);
    }
}
