/*
 * Binds a Cordova interface to the host activity when the fragment attaches. Activity results and
 * permission results are passed on to that interface after the fragment's own handling.
 */
package com.dralabex.map.webview;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dralabex.map.webview.interfaces.ZZCCordovaInterfaceImpl;

import org.apache.cordova.CordovaInterface;
import org.json.JSONException;

/** Base of the Cordova web view fragments: the host activity and the Cordova interface bound to this fragment. */
public class ZZCCordovaFragment extends Fragment {

    public static final String TAG = "ZZCCordovaFragment";

    protected AppCompatActivity mActivity;
    protected CordovaInterface cordovaInterface;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, or this cast throws.
        mActivity = (AppCompatActivity) context;
        cordovaInterface = new ZZCCordovaInterfaceImpl(mActivity, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The cast below relies on onAttach having stored a ZZCCordovaInterfaceImpl; before attach
        // the field is null.
        super.onActivityResult(requestCode, resultCode, data);
        ((ZZCCordovaInterfaceImpl) cordovaInterface).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding a permission result can throw JSONException, which is printed and not
        // rethrown.
        try {
            ((ZZCCordovaInterfaceImpl) cordovaInterface).onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
