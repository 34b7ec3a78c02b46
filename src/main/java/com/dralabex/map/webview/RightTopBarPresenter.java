/*
 * Activity-side listener for the right top bar menu. It owns a RightTopBarModule, forwards item
 * lists, Flutter share parameters and show requests to it, and reacts to its clicks. Home goes to
 * the shared page control helper. A share tap goes either to the Cordova share helper or to a
 * bottom dialog with two Flutter share targets. The delete, setting and share-with-JS items post
 * events carrying JavaScript with codes 2, 1 and 0, and the other callbacks only log a warning.
 */
package com.dralabex.map.webview;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.shehuan.nicedialog.BaseNiceDialog;
import com.shehuan.nicedialog.NiceDialog;
import com.shehuan.nicedialog.ViewConvertListener;
import com.shehuan.nicedialog.ViewHolder;
import com.dralabex.map.R;
import com.dralabex.map.share.UMCordovaShareUtil;
import com.dralabex.map.share.plugin.SuperMapSharePlugin;
import com.dralabex.map.webview.event.ExecuteJSEvent;
import com.dralabex.module.common.log.LogUtils;

import java.util.ArrayList;
import java.util.Map;

import org.apache.cordova.CordovaArgs;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class RightTopBarPresenter implements RightTopBarModule.RightTopBarModuleListener {
    private static final String TAG = "RightTopBarPresenter";
    private Activity context;
    private RightTopBarModule rightTopBarListener;
    private View v;
    /**
     * Taken from the activity in the constructor and used to show the Flutter share dialog.
     */
    private FragmentManager fragmentManager;

    @Override
    public void onHomeClick() {
        // Needs WebViewUtils.setHelper to have been called first, or getHelper returns null here.
        WebViewUtils.getHelper().gotoHomePage();
    }

    @Override
    public void onShareClick(CordovaArgs cordovaArgs) {

        UMCordovaShareUtil umCordovaShareUtil = new UMCordovaShareUtil();
        try {
            // Passes the activity and the positional arguments built by the module, with the other
            // two parameters as null.
            umCordovaShareUtil.share(context, null, cordovaArgs, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFlutterCustomShareClick(ArrayList<Map<String, String>> parmas) {
        // The first button shares map 0 and the second shares map 1, so both buttons need a list
        // with at least two maps. The cancel button only closes the dialog.
        NiceDialog.init().setLayoutId(R.layout.super_map_share_dialog).setConvertListener(new ViewConvertListener() {
            @Override
            protected void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                holder.getView(R.id.weixin_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SuperMapSharePlugin.share(context,parmas.get(0));
                        dialog.dismiss();
                    }
                });
                holder.getView(R.id.weixin_friend_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SuperMapSharePlugin.share(context,parmas.get(1));
                        dialog.dismiss();
                    }
                });
                holder.getView(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        })
                .setDimAmount(0.3f)
                .setShowBottom(true)
                .setOutCancel(true)
                .show(fragmentManager);
    }

    @Override
    public void onContactCsClick() {
        LogUtils.w(TAG,"onContactCsClick method body is empty");
    }

    @Override
    public void onSystemMessageClick(String url) {
        LogUtils.w(TAG,"onSystemMessageClick method body is empty");
    }

    @Override
    public void onDefaultClick(String url) {
        LogUtils.w(TAG,"onDefaultClick method body is empty");
    }

    @Override
    public void onReportClick() {
        LogUtils.w(TAG,"onReportClick method body is empty");
    }

    @Override
    public void onDelWithJs() {
        // The script fires the navbar popover click event only when window.zzc exists. Delete
        // sends data 2, setting sends 1 and share sends 0.
        EventBus.getDefault().post(new ExecuteJSEvent("javascript:window.zzc && window.zzc.trigger('app:navbarRightPopoverClick' ,{\"data\":2,\"message\":\"\",\"state\":0});"));
    }

    @Override
    public void onSettingWithJs() {
        EventBus.getDefault().post(new ExecuteJSEvent("javascript:window.zzc && window.zzc.trigger('app:navbarRightPopoverClick' ,{\"data\":1,\"message\":\"\",\"state\":0});"));
    }

    @Override
    public void onShareWithJs() {
        EventBus.getDefault().post(new ExecuteJSEvent("javascript:window.zzc && window.zzc.trigger('app:navbarRightPopoverClick' ,{\"data\":0,\"message\":\"\",\"state\":0});"));
    }

    public RightTopBarPresenter(AppCompatActivity context) {
        this(context, "");
    }

    /**
     * The module is built with this presenter as its listener, so its clicks come back to the
     * methods above. jsInfos is the menu JSON, and an empty string gives the default home item.
     */
    public RightTopBarPresenter(AppCompatActivity context, String jsInfos) {
        this.context = context;
        rightTopBarListener = new RightTopBarModule(this.context, this, jsInfos);
        this.fragmentManager = context.getSupportFragmentManager();
    }

    @Override
    public void setEnterDrivingClubInfos(String jsonInfos) {
        if (rightTopBarListener != null) {
            rightTopBarListener.setEnterDrivingClubInfos(jsonInfos);
        }
    }

    @Override
    public void setFlutterShareInterceptor(ArrayList<Map<String, String>> parmas) {
        if (rightTopBarListener != null) {
            rightTopBarListener.setFlutterCustomShareParam(parmas);
        }
    }


    @Override
    public void show(View view) {
        if (rightTopBarListener != null) {
            v=view;
            rightTopBarListener.show(view);
        }
    }


}
